/*
 * Holds one shared, de-duplicated set of ReactPackage objects that other code registers and later
 * reads back as an array. The single instance is created lazily on first getInstance call, and
 * clear empties the set.
 */
package com.evvirio.bpm.react;

import com.facebook.react.ReactPackage;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 自定义组件
 * 如果你想使用自己写的原生组件就要创建一个自定义的ReactPackage类，在这个包中返回你自己写的这个Java组件。
 */
public final class LBReactFactory {

    private static LBReactFactory instance;

    /**
     * A HashSet drops packages that are equal to one already added, and it keeps no registration
     * order.
     */
    private Set<ReactPackage> packages = new HashSet<>();

    private LBReactFactory() {
    }

    public static LBReactFactory getInstance() {
        if (instance == null) {
            instance = new LBReactFactory();
        }
        return instance;
    }

    public void addReactPackage(ReactPackage packge) {
        // A null package is ignored here; the varargs overload adds every element as given.
        if (packge != null) {
            packages.add(packge);
        }
    }

    public void addReactPackage(ReactPackage... packges) {
        this.packages.addAll(Arrays.asList(packges));
    }

    public ReactPackage[] getPackages() {
        // Returns a new array on each call, in the set's iteration order.
        return packages.toArray(new ReactPackage[packages.size()]);
    }

    public void clear() {
        packages.clear();
    }

}
