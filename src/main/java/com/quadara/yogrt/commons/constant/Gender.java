package com.quadara.yogrt.commons.constant;

public enum Gender {
    MALE,
    FEMALE;

    /**
     * Matches the name ignoring case, so Facebook's "female" and FEMALE.toString() both map to
     * FEMALE. Any other text gives null.
     */
    public static Gender toGender(String gender) {
        for (Gender item : values()) {
            if (item.name().equalsIgnoreCase(gender)) {
                return item;
            }
        }
        return null;
    }
}
