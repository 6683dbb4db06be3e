// Stand-in for Google Analytics' HitBuilders (obfuscated name f).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' HitBuilders (obfuscated name {@code f}). Its builders keep
 * nothing and build empty hits, since analytics records nothing here.
 */
public class f {

    /** Stand-in for HitBuilders.ScreenViewBuilder. */
    public static class a_2 {
        /** setCustomDimension(int, String). */
        public a_2 a(int index, String dimension) {
            return this;
        }

        /** build(). */
        public Map<String, String> a() {
            return new HashMap<String, String>();
        }
    }

    /** Stand-in for HitBuilders.EventBuilder. */
    public static class b_2 {
        /** setCategory(String). */
        public b_2 a(String category) {
            return this;
        }

        /** setAction(String). */
        public b_2 b(String action) {
            return this;
        }

        /** setLabel(String). */
        public b_2 c(String label) {
            return this;
        }

        /** build(). */
        public Map<String, String> a() {
            return new HashMap<String, String>();
        }
    }

    /** Stand-in for HitBuilders.ExceptionBuilder. */
    public static class c_2 {
        /** setDescription(String). */
        public c_2 a(String description) {
            return this;
        }

        /** setFatal(boolean). */
        public c_2 a(boolean fatal) {
            return this;
        }

        /** build(). */
        public Map<String, String> a() {
            return new HashMap<String, String>();
        }
    }

    /** Stand-in for HitBuilders.TimingBuilder. */
    public static class e {
        /** setCategory(String). */
        public e b(String category) {
            return this;
        }

        /** setValue(long). */
        public e a(long value) {
            return this;
        }

        /** setVariable(String). */
        public e a(String variable) {
            return this;
        }

        /** setLabel(String). */
        public e c(String label) {
            return this;
        }

        /** build(). */
        public Map<String, String> a() {
            return new HashMap<String, String>();
        }
    }
}
