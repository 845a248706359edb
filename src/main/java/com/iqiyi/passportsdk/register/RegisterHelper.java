/*
 * Static password checks built on four constant character sets, each tested by indexOf, so only
 * ASCII letters and digits count. calculatePasswordStrength adds up scores for length, letter
 * case, digit count, special-character count and a mixing bonus. It then maps the total to 0
 * (empty), 1, 2 or 3. isValidCharacters, isValidLength and hasMultipleCharTypes are independent
 * yes/no checks. No state is shared beyond the constants, and every check writes its verdict to
 * the log under TAG.
 */
package com.iqiyi.passportsdk.register;

import android.text.TextUtils;
import android.util.Log;

public class RegisterHelper {

    public static final String TAG = "RegisterHelper";
    public static final String UPPER_ALPHA = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"; // 大写字母
    public static final String LOWER_ALPHA = "abcdefghijklmnopqrstuvwxyz"; // 小写字母
    public static final String ALL_ALPHA = UPPER_ALPHA + LOWER_ALPHA; // 所有字母
    public static final String DIGIT = "0123456789"; // 数字
    /**
     * The string contains spaces and a backslash, so both count as special characters; the
     * repeated underscore has no effect on indexOf.
     */
    public static final String SPECIAL_CHAR = "_~!@#$%^&*()_+=|<>,.{}:;][-\\ / ? \"'"; // 特殊字符

    /**
     * 验证密码强度
     * 返回值strength = 0 密码为空
     * 返回值strength = 1 密码弱
     * 返回值strength = 2 密码中
     * 返回值strength = 3 密码强
     */
    public static int calculatePasswordStrength(String passwd) {
        // Highest possible total is 25+20+20+25+5 = 95.
        int passwdScore = 0; // 密码长度得分
        int alphaScore = 0; // 字母得分
        int digitScore = 0; // 数字得分
        int specialScore = 0; // 特殊字符得分
        int complementScore = 0; // 密码复杂度
        int strength = 0; // 密码强度
        boolean isupperAlpha = false; // 包含大写字母
        boolean islowerAlpha = false; //包含小写字母
        boolean isDigit = false; // 包含数字
        boolean isSpecial = false; // 包含特殊字符
        int digitCount = 0; // 数字个数
        int specialCount = 0; // 特殊字符个数
        // Null or empty input skips all scoring and returns strength 0, the only way to get 0.
        if(!TextUtils.isEmpty(passwd)){
            // 1、根据密码长度得分
            int passwdLength = passwd.length();
            //不合格密码
            if(passwdLength < 6) {

            }else if(passwdLength>=6 && passwdLength <=10){// 中等密码
                // Length bands: under 6 scores 0, 6–10 scores 5, 11–15 scores 10, over 15 scores
                // 25.
                passwdScore = 5;
            }else if(passwdLength>=11 && passwdLength <=15){ // 强密码
                passwdScore = 10;
            }else if(passwdLength>15){ // 超强密码
                passwdScore = 25;
            }
            Log.i(TAG, "passwdLength = " + passwdLength + ">>passwdScore = " + passwdScore);

            // 2、根据字母组成得分
            char[] myChar = passwd.toCharArray();
            // Each character is tested against all four sets on its own; a character in none of
            // them, such as a non-ASCII letter, adds nothing.
            for(int i=0;i<myChar.length;i++){
                // 判断是否有小写字母
                if(isLowerCase(myChar[i])){
                    islowerAlpha = true;
                }
                // 判断是否有大写字母
                if(isUpperCase(myChar[i])){
                    isupperAlpha = true;
                }
                // 判断数字个数
                if(isDigit(myChar[i])){
                    digitCount+=1;
                    isDigit = true;
                }
                // 判断特殊字符个数
                if(isSpecialChar(myChar[i])){
                    specialCount+=1;
                    isSpecial = true;
                }
            }

            // 判断字母组成
            if(!islowerAlpha && !isupperAlpha){ // 字母组成无大小写字母
                alphaScore = 0;
            }else if(islowerAlpha && isupperAlpha){ // 大小写字母
                alphaScore = 20;
            }else{ // 只有大写字母或只有小写字母
                alphaScore = 10;
            }
            Log.i(TAG, "alphaScore = " + alphaScore);
            // 判断数字组成
            if(digitCount == 0){
                digitScore = 0;
            }else if(digitCount==1||digitCount==2){
                digitScore = 10;
            }else if(digitCount>=3){
                digitScore = 20;
            }
            Log.i(TAG, "digitCount = " + digitCount + ">>digitScore = " + digitScore);
            // 判断特殊字符
            if(specialCount == 0){
                specialScore = 0;
            }else if(specialCount == 1){
                specialScore = 10;
            }else if(specialCount > 1){
                specialScore = 25;
            }
            Log.i(TAG, "specialCount = " + specialCount + ">>specialScore = " + specialScore);

            // 3、根据密码复杂度得分,有数字才能得分
            if(isDigit){
                if(islowerAlpha && isupperAlpha){ // 大小写字母及数字
                    if(isSpecial){ // 大小写字母、数字和特殊符号
                        complementScore = 5;
                        Log.i(TAG, "大小写字母、数字和符号 ");
                    }
                }else if(islowerAlpha || isupperAlpha){ // 只有大写或只有小写字母及数字
                    if(isSpecial){
                        complementScore = 3;
                        Log.i(TAG, "字母、数字和符号 ");
                    }else{
                        complementScore = 2;
                        Log.i(TAG, "字母和数字");
                    }
                }
            }
            Log.i(TAG, "complementScore = " + complementScore);

            // 检测总得分
            int totalScore = passwdScore + alphaScore + digitScore + specialScore +complementScore;
            Log.i(TAG, "totalScore = " + totalScore);
            // Worked example "Abc12345!": length 9 gives 5, mixed case 20, five digits 20, one
            // special 10, bonus 5, total 60, strength 2. "abcdef" totals 5+10 = 15, strength 1.
            if(totalScore>=70){ // 密码强为3
                strength = 3;
            }else if(totalScore<70 && totalScore>40){ // 密码中等为2
                strength = 2;
            }else{ // 密码弱为1
                strength = 1;
            }
            Log.i(TAG, "strength = " + strength);
        }
        return strength;
    }

    /**
     * Only ASCII letters match; hasMultipleCharTypes uses this for its letter category.
     */
    public static  boolean isLetter(char mychar) {
        if (ALL_ALPHA.indexOf(mychar) != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断字符是不是大写字母
     */
    public static  boolean isUpperCase(char mychar) {
        if (UPPER_ALPHA.indexOf(mychar) != -1) {
            Log.i(TAG, "大写字母");
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断字符是不是小写字母
     */
    public static boolean isLowerCase(char mychar) {
        if (LOWER_ALPHA.indexOf(mychar) != -1) {
            Log.i(TAG, "小写字母");
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断字符是不是数字
     */
    public static  boolean isDigit(char mychar) {
        if (DIGIT.indexOf(mychar) != -1) {
            Log.i(TAG, "数字");
            return true;
        } else {
            return false;
        }
    }

    /*
     * 判断字符是不是特殊字符
     */
    public static boolean isSpecialChar(char mychar){
        if (SPECIAL_CHAR.indexOf(mychar) != -1) {
            Log.i(TAG, "特殊字符");
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断字符串是否只由有效字符组成（忽略方括号）
     */
    public static boolean isValidCharacters(String passwd){
        boolean flag = false;
        // Square brackets are removed before matching because the pattern's class leaves them out,
        // so they are allowed anywhere; input made only of brackets becomes empty and fails the +
        // quantifier.
        String source = passwd;
        if (source.contains("[")){
            source = source.replace("[","");
        }
        if (source.contains("]")){
            source = source.replace("]","");
        }
        // Allows ASCII letters, digits and the listed punctuation; space and backslash are not in
        // this class, so either one makes the check fail.
        String parten = "[A-Za-z0-9\\/_~!@#$%^&*()_+=|<>,.{}:;\\-?\"']+";
        if(source.matches(parten)){
            flag = true;
        }
        if (flag)
            Log.i(TAG,"有效字符");
        else
            Log.i(TAG,"无效字符");

        return flag;
    }

    /**
     * 验证密码长度是否在minLength和maxLength之间
     */
    public static boolean isValidLength(int minLength,int maxLength,String passwd){
        boolean flag = false;
        if(!TextUtils.isEmpty(passwd)){
            int length = passwd.length();
            // Both bounds are inclusive: with 6 and 20, "abc123" (length 6) passes, and null or
            // empty always fails.
            if(length>=minLength && length<=maxLength){
                flag = true;
            }
        }
        if(flag)
            Log.i(TAG,"密码长度正确");
        else
            Log.i(TAG,"密码必须是6-20位");
        return flag;
    }

    /**
     * 判断密码是否有2种及以上字符组成
     */
    public static boolean hasMultipleCharTypes(String passwd){
        boolean flag = false;
        // Counts categories present: letter, digit, special. The break stops each category from
        // counting more than once.
        int charACount = 0;
        if(!TextUtils.isEmpty(passwd)){
            char[] myChar = passwd.toCharArray();
            // 判断是否有字母
            for(int i=0; i<myChar.length; i++){
                if(isLetter(myChar[i])){
                    charACount+=1;
                    break;
                }
            }
            // 判断是否有数字
            for(int i=0; i<myChar.length; i++){
                if(isDigit(myChar[i])){
                    charACount+=1;
                    break;
                }
            }
            // A letter and a digit together already make two types, so the scan for special
            // characters is skipped.
            if(charACount>1){
                flag= true;
                return true;
            }
            // 判断是否有特殊字符
            for(int i=0; i<myChar.length; i++){
                if(isSpecialChar(myChar[i])){
                    charACount+=1;
                    break;
                }
            }
            // "abc!" counts letter and special, 2, and returns true; "!!!!" counts 1 and returns
            // false.
            if(charACount>1){
                flag= true;
            }
        }
        return flag;
    }

}
