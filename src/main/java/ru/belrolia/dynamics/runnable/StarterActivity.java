/*
 * Starts an activity from the application instance with an Intent built from collected settings.
 * StarterActivityBuilder gathers either a target class or an action string, OR-ed flags, and three
 * lists of named extras. build() passes these to a private constructor. run() turns them into an
 * Intent and calls startActivity. Because it is a Runnable, the launch happens only when something
 * calls run(), not when it is built.
 */
package ru.belrolia.dynamics.runnable;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;

import ru.belrolia.dynamics.MyApplication;

public class StarterActivity implements Runnable{

    /**
     * Target activity class. When set, it takes precedence over mAction in run().
     */
    private Class mTypeParameterClass;

    private String mAction;

    private int mFlag;

    /**
     * Each list stays null until its first accepted extra; null entries are skipped in run().
     */
    private ArrayList<Pair<String, String>> mStringExtras;
    private ArrayList<Pair<String, Boolean>> mBooleanExtras;
    private ArrayList<Pair<String, Serializable>> mSerializableExtras;

    /**
     * Instances are created only through StarterActivityBuilder.build().
     */
    private StarterActivity(){
    }

    /**
     * Copies the builder's list references, not the lists themselves, so extras added to the
     * builder after build() also reach this instance.
     */
    private StarterActivity(StarterActivityBuilder builder){
        this.mTypeParameterClass =builder.mTypeParameterClass;
        this.mAction =builder.mAction;

        this.mFlag = builder.mFlag;

        this.mStringExtras =builder.mStringExtras;
        this.mBooleanExtras =builder.mBooleanExtras;
        this.mSerializableExtras =builder.mSerializableExtras;
    }

    @Override
    public void run() {

        Intent intent = null;

        // An explicit class intent wins. With neither a class nor a non-empty action, run() throws
        // IllegalArgumentException before anything is started.
        if(mTypeParameterClass != null){
            intent = new Intent( MyApplication.getInstance(), mTypeParameterClass );
        }else if(!TextUtils.isEmpty(mAction)){
            intent = new Intent(mAction);
        }else{
            throw new IllegalArgumentException("Unknown parameter of intent");
        }

        // Zero means no flag was added, so the intent keeps its own default flags.
        if(mFlag !=0) {
            intent.setFlags( mFlag );
        }

        if(mStringExtras !=null){
            // Extras are applied in insertion order, so when a name is repeated the later putExtra
            // overwrites the earlier value.
            for(Pair<String, String> stringPair: mStringExtras){
                if(stringPair != null){
                    intent.putExtra(stringPair.first, stringPair.second);
                }
            }
        }

        if(mBooleanExtras !=null){
            for(Pair<String, Boolean> booleanPair: mBooleanExtras){
                if(booleanPair != null){
                    intent.putExtra(booleanPair.first, booleanPair.second);
                }
            }
        }

        if(mSerializableExtras !=null){
            for(Pair<String, Serializable> serializablePair: mSerializableExtras){
                if(serializablePair != null){
                    intent.putExtra(serializablePair.first, serializablePair.second);
                }
            }
        }

        MyApplication.getInstance().startActivity(intent);
    }

    public static class StarterActivityBuilder {

        private Class mTypeParameterClass;
        private String mAction;

        private int mFlag;

        private ArrayList<Pair<String, String>> mStringExtras;
        private ArrayList<Pair<String, Boolean>> mBooleanExtras;
        private ArrayList<Pair<String, Serializable>> mSerializableExtras;

        /**
         * Each constructor sets exactly one target, leaving the other null.
         */
        public StarterActivityBuilder(Class typeParameterClass){
            this.mTypeParameterClass = typeParameterClass;
        }

        public StarterActivityBuilder(String action){
            this.mAction = action;
        }

        /**
         * Flags accumulate by bitwise OR. For example, addFlag(0x10000000) then addFlag(0x8000)
         * leaves 0x10008000. The first branch gives the same result as OR-ing into zero.
         */
        public StarterActivityBuilder addFlag(int flag){
            if(mFlag ==0){
                this.mFlag = flag;
            }else{
                this.mFlag |= flag;
            }
            return this;
        }

        /**
         * Pairs with an empty name or an empty value are dropped silently, and the builder is
         * still returned for chaining.
         */
        public StarterActivityBuilder addStringExtra(String name, String value){
            if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                if (mStringExtras == null) {
                    mStringExtras = new ArrayList<>();
                }
                mStringExtras.add(new Pair<>(name, value));
            }
            return this;
        }

        /**
         * Only the name is checked; the primitive value is boxed into the pair.
         */
        public StarterActivityBuilder addBooleanExtra(String name, boolean value){
            if(!TextUtils.isEmpty(name)) {
                if (mBooleanExtras == null) {
                    mBooleanExtras = new ArrayList<>();
                }
                mBooleanExtras.add(new Pair<>(name, value));
            }
            return this;
        }

        /**
         * Only the name is checked, so a null value is kept and later put as a null extra.
         */
        public StarterActivityBuilder addSerializableExtra(String name, Serializable value){
            if(!TextUtils.isEmpty(name)) {
                if (mSerializableExtras == null) {
                    mSerializableExtras = new ArrayList<>();
                }
                mSerializableExtras.add(new Pair<>(name, value));
            }
            return this;
        }

        public StarterActivity build(){
            return new StarterActivity(this);
        }
    }
}
