/*
 * Menu entry with id, name and selectedScheme, set only through the constructor and read through
 * getters.
 */
package com.evvirio.bpm.model.mould;

public class SwipeMenuItem {
    private String id;
    private String name;
    private String selectedScheme;

    public SwipeMenuItem() {
    }

    /**
     * Takes name before id, unlike the field order.
     */
    public SwipeMenuItem(String name, String id, String selectedScheme) {
        this.name = name;
        this.id = id;
        this.selectedScheme = selectedScheme;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }


    public String getSelectedScheme() {
        return selectedScheme;
    }

}
