/*
 * Each constant is one heuristic that tests the device value held by its EmulatorType. Through
 * detect, a constant reports that type when its heuristic matches and NONE otherwise. The match
 * helpers read the value from the constant's own EmulatorType, so the type passed to the
 * constructor decides which device value is tested.
 */
package com.alrarel.client.model;

import com.alrarel.client.utils.Strings;

public enum EmulatorDetector {

    FINGERPRINT_GENERIC(EmulatorType.FINGERPRINT) {
        @Override
        public boolean emulatorDetected() {
            // startsWith and contains are case-sensitive, unlike fieldEqualsIgnoreCase.
            return fieldStartsWith("generic");
        }
    },
    FINGERPRINT_X86(EmulatorType.FINGERPRINT) {
        @Override
        public boolean emulatorDetected() {
            return fieldContains("_x86");
        }
    },
    MODEL(EmulatorType.MODEL) {
        @Override
        public boolean emulatorDetected() {
            return fieldContains("vbox") || fieldContains("virtual_machine") || fieldContains("alrarel");
        }
    },
    DEVICE(EmulatorType.DEVICE) {
        @Override
        public boolean emulatorDetected() {
            return fieldStartsWith("vbox86p");
        }
    },
    PRODUCT(EmulatorType.PRODUCT) {
        @Override
        public boolean emulatorDetected() {
            return fieldEqualsIgnoreCase("google_sdk") ||
                    fieldEqualsIgnoreCase("sdk") ||
                    fieldEqualsIgnoreCase("sdk_x86") ||
                    fieldEqualsIgnoreCase("vbox86p");
        }
    },
    DISPLAY(EmulatorType.DISPLAY) {
        @Override
        public boolean emulatorDetected() {
            return fieldContains("romswell");
        }
    },
    SYSTEM_KERNEL(EmulatorType.KERNEL) {
        @Override
        public boolean emulatorDetected() {
            return fieldEqualsIgnoreCase("1");
        }
    },
    SYSTEM_SECURE(EmulatorType.SECURE) {
        @Override
        public boolean emulatorDetected() {
            // An empty read, as left by a failed property lookup, does not match here.
            return fieldEqualsIgnoreCase("0");
        }
    };
    /**
     * Set once per constant and used both by detect and by the match helpers.
     */
    private EmulatorType emulatorType;

    EmulatorDetector(EmulatorType emulatorType) {
        this.emulatorType = emulatorType;
    }

    public EmulatorType detect() {
        // A hit yields this constant's type, so FINGERPRINT_GENERIC and FINGERPRINT_X86 both
        // report FINGERPRINT.
        return (emulatorDetected() ? emulatorType : EmulatorType.NONE);
    }

    protected abstract boolean emulatorDetected();

    protected boolean fieldStartsWith(String matchValue) {
        String emulationValue = emulatorType.getValue();
        // A blank or null value never matches, so an unreadable value cannot trigger these two
        // helpers.
        return (Strings.isBlank(emulationValue) ? false : emulationValue.startsWith(matchValue));
    }

    protected boolean fieldContains(String matchValue) {
        String emulationValue = emulatorType.getValue();
        return (Strings.isBlank(emulationValue) ? false : emulationValue.contains(matchValue));
    }

    protected boolean fieldEqualsIgnoreCase(String matchValue) {
        String emulationValue = emulatorType.getValue();
        // Unlike the other helpers, this one has no blank check. A null value matches only a null
        // argument, and an empty value matches only "".
        return (null == emulationValue ? matchValue == null : emulationValue.equalsIgnoreCase(matchValue));
    }

}
