/*
 * Supplies a fixed JSON array that describes the profile fields, returned as raw text for callers
 * to parse.
 */
package com.selnotro.atwork.infrastructure.model.domain;

public final class ProfileFieldConfig {
    /**
     * Five objects with sort_order 1 to 5. Each gives a property key, a name and an alias, plus
     * visible and modifiable flags that are all true here.
     */
    private static String profileFieldsJson = "[\n{\n\"property\": \"avatar\",\n\"name\": \"头像\",\n\"alias\": \"头像\",\n\"visible\": true,\n\"modifiable\": true,\n\"sort_order\": 1\n},\n{\n\"property\": \"name\",\n\"name\": \"姓名\",\n\"alias\": \"姓名\",\n\"visible\": true,\n\"modifiable\": true,\n\"sort_order\": 2\n},\n{\n\"property\": \"qr_code\",\n\"name\": \"二维码名片\",\n\"alias\": \"二维码名片\",\n\"visible\": true,\n\"modifiable\": true,\n\"sort_order\": 3\n},\n{\n\"property\": \"gender\",\n\"name\": \"性别\",\n\"alias\": \"性别\",\n\"visible\": true,\n\"modifiable\": true,\n\"sort_order\": 4\n},\n{\n\"property\": \"birthday\",\n\"name\": \"生日\",\n\"alias\": \"生日\",\n\"visible\": true,\n\"modifiable\": true,\n\"sort_order\": 5\n}\n]";

    public static final String getProfileFieldsJson() {
        return profileFieldsJson;
    }
}
