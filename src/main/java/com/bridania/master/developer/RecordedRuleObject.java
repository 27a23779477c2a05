package com.bridania.master.developer;

/**
 * A presence rule the app triggered and reported to the presence service, as the developer screen
 * lists it.
 */
public class RecordedRuleObject {

    public enum Type {
        BEACON, GEO, LISNR, UNKNOWN;

        /**
         * The type of a rule's type name ("beacon", "geo", "lisnr"); UNKNOWN for any other.
         */
        public static Type fromString(String name) {
            for (Type type : values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    private long ruleId;
    private String name;
    private Type type = Type.UNKNOWN;
    private long timestamp;

    public long getRuleId() {
        return ruleId;
    }

    public void setRuleId(long ruleId) {
        this.ruleId = ruleId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * When the rule was triggered, in milliseconds.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
