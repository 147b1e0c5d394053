package com.example.lingo.main;

/**
 * Maps the app's language codes (cn, en, yue, ja, ko, fspk) to a text-to-speech language.
 */
public class SpeechLanguageFromCode {
    public static String from(String code) {
        if (code == null) {
            return null;
        }
        switch (code) {
            case "cn":
                return "zh";
            case "yue":
                return "yue";
            case "en":
                return "en";
            case "ja":
                return "ja";
            case "ko":
                return "ko";
            default:
                // fspk (free speech, any language) and unknown codes have no single language
                return "";
        }
    }
}
