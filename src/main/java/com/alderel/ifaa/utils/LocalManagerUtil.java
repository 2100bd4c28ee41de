/*
 * Maps the JVM default locale to one of the three LanguageEnum values, reading the language code
 * and, for Chinese only, the country code as well.
 */
package com.alderel.ifaa.utils;

import java.util.Locale;

/**
 * 多语言下的
 * 语言管理类
 */
public class LocalManagerUtil {

    // 常量区
    /**
     * 我们需要知道一共有三种语言：
     * 1：中文（简体）- 2：中文（繁体）--3:英文
     */
    public static enum LanguageEnum {
        CN, FT, EN
    }


    /**
     * 获取系统语言
     */
    public static LanguageEnum getSysLanguage() {

        LanguageEnum currentLanguageEnum;
        String language = Locale.getDefault().getLanguage();
        // Example: zh_CN gives CN, while zh_TW or a bare zh with no country gives FT. Any en
        // locale gives EN, and every other language, such as fr, falls back to CN.
        switch (language) {
            case "zh":
                if ("CN".equals(Locale.getDefault().getCountry())) {
                    currentLanguageEnum = LanguageEnum.CN;
                } else {
                    currentLanguageEnum = LanguageEnum.FT;
                }
                break;
            case "en":
                currentLanguageEnum = LanguageEnum.EN;
                break;
            default:
                currentLanguageEnum = LanguageEnum.CN;
                break;
        }

        return currentLanguageEnum;
    }


}
