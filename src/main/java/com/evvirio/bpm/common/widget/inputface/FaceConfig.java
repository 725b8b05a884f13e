/*
 * Holds one table that maps each face's drawable resource id to the bracketed text code that
 * stands for it in a message. The table is built once in the constructor and shared through
 * getInstance, and FaceFragment, FaceFragmentAdapter and InputLayout all read it from there.
 * Callers walk the table by index with getKey and getSize, and turn an id back into its code with
 * getFace.
 */
package com.evvirio.bpm.common.widget.inputface;

import android.util.SparseArray;

import com.evvirio.bpm.app.R;

public class FaceConfig {
    /**
     * Shared instance, created on the first getInstance call and reused after that.
     */
    private static FaceConfig faceConfig;
    private SparseArray<String> mFaceArray;

    public static FaceConfig getInstance() {
        if(faceConfig == null) {
            faceConfig = new FaceConfig();
        }

        return faceConfig;
    }

    /**
     * The constructor stays public, so new FaceConfig() builds a separate table that getInstance
     * callers do not see.
     */
    public FaceConfig() {
        SparseArray<String> faceArray = new SparseArray<String>();
        // SparseArray keeps its keys sorted by int value, so index order follows the numeric order
        // of the resource ids, not the order of these put calls.
        faceArray.put(R.drawable.lbdface01, "[-_-]");
        faceArray.put(R.drawable.lbdface02, "[@o@]");
        faceArray.put(R.drawable.lbdface03, "[-|-]");
        faceArray.put(R.drawable.lbdface04, "[o_o]");
        faceArray.put(R.drawable.lbdface05, "[ToT]");
        faceArray.put(R.drawable.lbdface06, "[*_*]");
        faceArray.put(R.drawable.lbdface07, "[-x-]");
        faceArray.put(R.drawable.lbdface08, "[-_-zz]");
        faceArray.put(R.drawable.lbdface09, "[t_t]");
        faceArray.put(R.drawable.lbdface10, "[-_-!]");
        faceArray.put(R.drawable.lbdface11, "[*,]");
        faceArray.put(R.drawable.lbdface12, "[*P]");
        faceArray.put(R.drawable.lbdface13, "[*D]");
        faceArray.put(R.drawable.lbdface14, "[*)]");
        faceArray.put(R.drawable.lbdface15, "[*(]");
        faceArray.put(R.drawable.lbdface16, "[*O]");
        faceArray.put(R.drawable.lbdface17, "[*#]");
        faceArray.put(R.drawable.lbdface18, "[*Z]");
        faceArray.put(R.drawable.lbdface19, "[*0z]");
        faceArray.put(R.drawable.lbdface20, "[/*P]");
        faceArray.put(R.drawable.lbdface21, "[*$]");
        faceArray.put(R.drawable.lbdface22, "[-.-]");
        faceArray.put(R.drawable.lbdface23, "[/-_-]");
        faceArray.put(R.drawable.lbdface24, "[*{]");
        faceArray.put(R.drawable.lbdface25, "[zz]");
        faceArray.put(R.drawable.lbdface26, "[|-_-|]");
        faceArray.put(R.drawable.lbdface27, "[-_-||]");
        faceArray.put(R.drawable.lbdface28, "[*.]");
        faceArray.put(R.drawable.lbdface29, "[*-Q]");
        faceArray.put(R.drawable.lbdface30, "[9_9]");
        faceArray.put(R.drawable.lbdface31, "[*,.]");
        faceArray.put(R.drawable.lbdface32, "[*?]");
        faceArray.put(R.drawable.lbdface33, "[*-|]");
        faceArray.put(R.drawable.lbdface34, "[*K]");
        faceArray.put(R.drawable.lbdface35, "[*G]");
        faceArray.put(R.drawable.lbdface36, "[*L]");
        faceArray.put(R.drawable.lbdface37, "[*c]");
        faceArray.put(R.drawable.lbdface38, "[*q]");
        faceArray.put(R.drawable.lbdface39, "[*Y]");
        faceArray.put(R.drawable.lbdface40, "[/gs]");
        faceArray.put(R.drawable.lbdface41, "[/sg]");
        faceArray.put(R.drawable.lbdface42, "[/hp]");
        faceArray.put(R.drawable.lbdface43, "[/ok]");
        faceArray.put(R.drawable.lbdface44, "[/rain]");
        faceArray.put(R.drawable.lbdface45, "[/yin]");

        mFaceArray = faceArray;
    }

    /**
     * Returns the field itself, so callers share this one array and any change they make to it
     * shows up for every other reader.
     */
    public SparseArray<String> getFaceArray() {
        return mFaceArray;
    }

    /**
     * Index must lie between 0 and getSize() - 1, and it counts in ascending resource id order,
     * the same order the grid pages use.
     */
    public int getKey(int index) {
        return mFaceArray.keyAt(index);
    }

    /**
     * Returns null when the id is not one of the face drawables.
     */
    public String getFace(int source) {
        return mFaceArray.get(source);
    }

    /**
     * The constructor adds 45 distinct ids, so this is 45 unless a caller changes the shared
     * array.
     */
    public int getSize() {
        return mFaceArray.size();
    }
}
