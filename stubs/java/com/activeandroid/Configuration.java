// Stand-in for ActiveAndroid's Configuration: the context and the model classes that get tables.
package com.activeandroid;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Configuration {

    private final Context mContext;
    private final List<Class<? extends Model>> mModelClasses;

    private Configuration(Context context, List<Class<? extends Model>> modelClasses) {
        mContext = context;
        mModelClasses = Collections.unmodifiableList(modelClasses);
    }

    public Context getContext() {
        return mContext;
    }

    public List<Class<? extends Model>> getModelClasses() {
        return mModelClasses;
    }

    public static class Builder {

        private final Context mContext;
        private final List<Class<? extends Model>> mModelClasses = new ArrayList<>();

        public Builder(Context context) {
            mContext = context.getApplicationContext();
        }

        @SafeVarargs
        public final Builder setModelClasses(Class<? extends Model>... modelClasses) {
            // With no classes set, no tables are made; ActiveAndroid instead scans the app's
            // classes for Model subclasses.
            mModelClasses.clear();
            mModelClasses.addAll(Arrays.asList(modelClasses));
            return this;
        }

        public Configuration create() {
            return new Configuration(mContext, new ArrayList<>(mModelClasses));
        }
    }
}
