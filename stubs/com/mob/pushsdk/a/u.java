// Stand-in for a class of the Mob push SDK that ArrayCheckA, ArrayCheckB and FlagCheck extend; no push service here.
package com.mob.pushsdk.a;

public class u {
    /** The push service's checks; with no push service, none of them holds. */
    final Checks a = new Checks();

    static class Checks {
        boolean a(String[] names) {
            return false;
        }

        boolean b(String[] names) {
            return false;
        }

        boolean f() {
            return false;
        }
    }

    /** A named check. */
    abstract class a {
        final String name;

        a(String name) {
            this.name = name;
        }

        abstract boolean a(boolean enabled) throws Throwable;
    }
}
