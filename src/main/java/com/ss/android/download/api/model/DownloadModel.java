/*
 * A plain download record with public fields, built through the nested Builder. Each setter stores
 * one field and returns the builder so calls can be chained, and build() copies all five fields
 * into a new model. decodeString is a static helper on its own.
 */
package com.ss.android.download.api.model;

public class DownloadModel {

    public String id;
    public String label = "";
    public String category;
    public String description;
    public String path;

    /**
     * The builder's label replaces the field's initial value, so label is null when setLabel was
     * never called, just as the other fields are.
     */
    public DownloadModel(DownloadModel.Builder builder) {
        id = builder.id;
        label = builder.label;
        path = builder.path;
        category = builder.category;
        description = builder.description;
    }

    public static class Builder {

        private String id;
        private String label;
        private String category;
        private String description;
        private String path;

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        // Stores the value in category.
        public Builder setCategory(String description) {
            this.category = description;
            return this;
        }

        // Stores the value in description.
        public Builder setDescription(String path) {
            this.description = path;
            return this;
        }

        public DownloadModel build() {
            return new DownloadModel(this);
        }
    }

    // XORs each character with its index.
    public static String decodeString(String value) {
        // XOR is its own inverse, so calling this twice returns the input. For example, "ab"
        // becomes 'a'^0 = 'a' and 'b'^1 = 'c', giving "ac", and "ac" decodes back to "ab".
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            chars[i] = (char) (chars[i] ^ i);
        }

        return new String(chars);
    }
}
