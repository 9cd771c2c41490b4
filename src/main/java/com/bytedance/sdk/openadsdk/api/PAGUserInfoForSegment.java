/*
 * Carries user segment attributes (user id, channel, sub-channel, age, gender, value group and
 * custom key/value pairs) that are set only through the nested Builder. The user id, channel,
 * sub-channel and custom-entry setters run each string through checkValid; a string that fails is
 * logged with Log.e and leaves the earlier value in place, which starts as "". Age and gender are
 * stored without any check. build() hands the Builder to the private constructor, which copies
 * every field into the new instance.
 */
package com.bytedance.sdk.openadsdk.api;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 开发者传递人群属性（数据分流能力）
 * <p>
 * 校验规则为 `[A-Za-z0-9-_]{1,100}`，要求所有字符都得在大小写字母、0~9之内，此外还包括"-"、"_"这两个符号，并且字符串长度要求在 1~100 之内
 * <p>
 * 校验不通过的字段不会被设置，其他符合规则的字段照常设置
 */

public class PAGUserInfoForSegment {
    /**
     * Gender constants for callers to pass to setGender; the setter itself accepts any string,
     * including values outside these three.
     */
    public static final String GENDER_MALE = "male";
    public static final String GENDER_FEMALE = "female";
    public static final String GENDER_UNKNOWN = "unknown";
    public static final String TAG = "PAGMediationSDK";

    /**
     * 用户id
     */
    private String userId = "";
    /**
     * 渠道号
     */
    private String channel = "";
    /**
     * 子渠道号
     */
    private String subChannel = "";
    /**
     * 年龄
     */
    private int age = 0;
    /**
     * 性别
     */
    private String gender = "";
    /**
     * 用户价值组
     */
    private String userValueGroup = "";
    /**
     * 自定义人群属性字段
     */
    private Map<String, String> customInfos;

    public String getUserId() {
        return userId;
    }

    public String getChannel() {
        return channel;
    }

    public String getSubChannel() {
        return subChannel;
    }

    public int getAge() {
        return age;
    }

    public String getGender() {
        return gender;
    }

    public String getUserValueGroup() {
        return userValueGroup;
    }

    public Map<String, String> getCustomInfos() {
        return customInfos;
    }


    /**
     * Copies the field values and references from the builder, so the built object shares the
     * builder's customInfos map. Each setCustomInfos call makes a new map, so a later call does
     * not alter an object that was already built.
     */
    private PAGUserInfoForSegment(Builder builder) {
        this.userId = builder.userId;
        this.channel = builder.channel;
        this.subChannel = builder.subChannel;
        this.age = builder.age;
        this.gender = builder.gender;
        this.userValueGroup = builder.userValueGroup;
        this.customInfos = builder.customInfos;
    }


    /**
     * 一般键值对校验规则为[A-Za-z0-9-_]{1,100}，要求所有字符都得在大小写字母、0~9之内，此外还包括"-"、"_"这两个符号，并且字符串长度要求在1~100之内
     * 不符合规则的键值对会记录错误日志
     */
    public static class Builder {

        private String userId = "";
        private String channel = "";
        private String subChannel = "";
        private int age = 0;
        private String gender = "";
        private String userValueGroup = "";

        private Map<String, String> customInfos;

        public PAGUserInfoForSegment build() {
            return new PAGUserInfoForSegment(this);
        }

        /**
         * A failed check keeps the earlier value. For example, setUserId("u1") and then
         * setUserId("bad id") leaves "u1", because the space fails the pattern.
         */
        public Builder setUserId(String userId) {
            if (checkValid(userId)) {
                this.userId = userId;
            } else {
                Log.e(TAG, "There is an illegal input in the user_id field of the traffic group");
            }
            return this;
        }


        public Builder setChannel(String channel) {
            if (checkValid(channel)) {
                this.channel = channel;
            } else {
                Log.e(TAG, "There is an illegal input in the traffic packet channel field");
            }
            return this;
        }

        public Builder setSubChannel(String subChannel) {
            if (checkValid(subChannel)) {
                this.subChannel = subChannel;
            } else {
                Log.e(TAG, "There is an illegal input in the sub_channel field of the traffic group");
            }
            return this;
        }

        /**
         * No range check: negative or zero ages are stored as given, and 0 is also the default.
         */
        public Builder setAge(int age) {
            this.age = age;
            return this;
        }

        /**
         * Stored without validation, so null or an empty string replaces the "" default.
         */
        public Builder setGender(String gender) {
            this.gender = gender;
            return this;
        }

        public Builder setUserValueGroup(String userValueGroup) {
            this.userValueGroup = userValueGroup;
            if (checkValid(userValueGroup)) {
                this.userValueGroup = userValueGroup;
            } else {
                Log.e(TAG, "flow packet user_value_group field existence illegal input");
            }
            return this;
        }

        /**
         * The valid entries of the caller's map are copied into a new map; invalid entries are
         * logged and left out, and a null map leaves customInfos null.
         */
        public Builder setCustomInfos(Map<String, String> customInfos) {
            this.customInfos = customInfos == null ? null : new HashMap<String, String>();
            if (customInfos != null && customInfos.size() > 0) {
                for (Map.Entry<String, String> entry : customInfos.entrySet()) {
                    // Null entries are skipped instead of being passed to checkValid.
                    if (entry == null) {
                        continue;
                    }

                    // Both the key and the value must pass; if either fails, the whole entry is
                    // dropped, and a failing key is reported before its value is checked.
                    if (!checkValid(entry.getKey())) {
                        Log.e(TAG, "flow group" + entry.getKey() + "field is illegal input");
                        continue;
                    }

                    if (!checkValid(entry.getValue())) {
                        Log.e(TAG, "flow group" + entry.getKey() + "field value" + entry.getValue() + "in an illegal input");
                        continue;
                    }

                    this.customInfos.put(entry.getKey(), entry.getValue());
                }
            }

            return this;
        }


        /**
         * The emptiness check runs first, so null and "" return false instead of reaching
         * String.matches, which would throw on null.
         */
        public static boolean checkValid(String input) {
            if (TextUtils.isEmpty(input)) {
                return false;
            }

            // matches() needs the whole string to fit, so "seg_A-1" passes, while "seg A" (space),
            // "é" and a 101-character string all fail.
            return input.matches("[A-Za-z0-9-_]{1,100}");
        }
    }
}
