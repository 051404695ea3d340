package com.pelverix.enums;

/**
 * Reading preference; value is the hobby id (2 women, 1 men, 22 published books).
 */
public enum UserHobbyType {
    woman(2), man(1), publish(22);

    public final int value;

    private UserHobbyType(int value) {
        this.value = value;
    }

    /** The type of a hobby id; an unknown id (none chosen yet) is woman, the default tab. */
    public static UserHobbyType fromValue(int value) {
        for (UserHobbyType t : values()) {
            if (t.value == value) {
                return t;
            }
        }
        return woman;
    }
}
