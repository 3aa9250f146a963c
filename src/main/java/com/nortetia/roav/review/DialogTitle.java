/*
 * Holds the texts for one dialog, a message plus positive and negative button labels, set only
 * through the nested Builder.
 */
package com.nortetia.roav.review;

public class DialogTitle {
    private String message;
    private String positive;
    private String negative;

    private DialogTitle(Builder builder) {
        message = builder.message;
        positive = builder.positive;
        negative = builder.negative;
    }


    public String getMessage() {
        return message;
    }

    public String getPositive() {
        return positive;
    }

    public String getNegative() {
        return negative;
    }

    /**
     * Each setter returns the builder for chaining; any field never set stays null in the built
     * DialogTitle, and each build call creates a new object.
     */
    public static final class Builder {
        private String message;
        private String positive;
        private String negative;

        public Builder message(String message) {
            this.message = message;
            return this;
        }


        public Builder positive(String positive) {
            this.positive = positive;
            return this;
        }

        public Builder negative(String negative) {
            this.negative = negative;
            return this;
        }

        public DialogTitle build() {
            return new DialogTitle(this);
        }
    }
}
