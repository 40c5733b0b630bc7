/*
 * Groups static input checks: InputFilter instances that reject a whole typed or pasted chunk
 * containing a character outside an allowed set, and boolean validators for e-mail, mobile and
 * landline numbers, IDs, passwords, dates and '#' search codes. Small helpers format phone numbers
 * and hhmm times. The methods share no mutable state and can be called in any order.
 */
package kr.go.mw.location;

import android.telephony.PhoneNumberUtils;
import android.text.InputFilter;
import android.text.Spanned;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Pattern;

import kr.go.mw.config.AppConfig;

public class InputValidator {

    static public String[] strDDD = {"02","031","032","033","041","042","043","051","052","053","054","055","061","062","063","064","010","011","012","013","015","016","017","018","019","070"};

    public static InputFilter filter_ID = new InputFilter(){
        @Override
        public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend)
        {
            // The pattern is tested against the whole src rather than the start to end range.
            // Returning "" drops the entire insertion, while null keeps it, so pasting "ab-1" is
            // refused as a whole. A deletion passes an empty src, which fails the + pattern, but
            // replacing nothing with "" still lets the deletion happen.
            boolean ckResult = Pattern.matches("^[a-zA-Z0-9]+$", src);
            if(!ckResult)
                return "";
            return null;
        }
    };

    public static  InputFilter filter_PW = new InputFilter(){
        @Override
        public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend)
        {
            // Only ASCII letters, digits and the punctuation listed here are allowed; a space or
            // any non-ASCII character rejects the insertion.
            String check = "^[a-zA-Z0-9!@#$%^&*()_+\\-=\\[\\]{};':\"\\\\|,.<>\\/?~`]+$";
            boolean ckResult = Pattern.matches(check, src);
            if(!ckResult)
                return "";
            return null;
        }
    };

    public static  InputFilter filter_NAME = new InputFilter(){
        @Override
        public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend)
        {
            AppConfig.vlog(1, "filterAlphaNAME source : " + src);
            // 가-힣 spans precomposed Hangul syllables only, so a lone jamo such as ㄱ is rejected,
            // as are digits and spaces.
            String check = "^[가-힣a-zA-Z]+$";
            boolean ckResult = Pattern.matches(check, src);
            if(!ckResult)
                return "";
            return null;
        }
    };

    public static InputFilter filter_EMAIL = new InputFilter(){
        @Override
        public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend)
        {
            // This uses the same character set as filter_PW; the shape of an address is checked
            // separately by isValidEmail.
            String check = "^[a-zA-Z0-9!@#$%^&*()_+\\-=\\[\\]{};':\"\\\\|,.<>\\/?~`]+$";
            boolean ckResult = Pattern.matches(check, src);
            if(!ckResult)
                return "";
            return null;
        }
    };

    //이메일 체크
    public static boolean isValidEmail(String email) {

        if (email == null)
            return false;
        return Pattern.matches("^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$",
                email.trim());
    }

    //휴대폰 번호 체크
    public static boolean isValidPhone(String phone) {

        AppConfig.vlog(2, "isValidPhone phone : " + phone);
        if (phone == null)
            return false;

        // Counting digits first rejects short input such as 010-123 before the pattern runs.
        String checkPhone = phone.replaceAll("[^0-9]", "");
        if (checkPhone.length() < 9)
            return false;


        // The pattern accepts a 01x prefix, optional dashes, ')' or spaces, then three or four
        // digits and four more. For example, 010-1234-5678 and 011 234 5678 both pass.
        final String phonePattern = "^\\s*(010|011|012|013|014|015|016|017|018|019)(-|\\)|\\s)*(\\d{3,4})(-|\\s)*(\\d{4})\\s*$";
        boolean result = Pattern.matches(phonePattern, phone.trim());

        AppConfig.vlog(2, "isValidPhone result : "+result);
        return result;
    }

    //휴대폰 번호 체크
    public static boolean CheckPhoneNumber(String phone)
    {
        // Only the first three characters are checked, against 010, 011 and 016. The argument must
        // be non-null, and the rest of the string is not examined.
        if(phone.startsWith("010"))
            return true;
        else if(phone.startsWith("011"))
            return true;
        else if(phone.startsWith("016"))
            return true;
        return false;
    }

    //전화번호 체크
    public static boolean isValidTEL(String phone) {

        AppConfig.vlog(2, "isValidTEL tel : " + phone);
        if (phone == null)
            return false;

        String checkPhone = phone.replaceAll("[^0-9]", "");
        if (checkPhone.length() < 9)
            return false;

        // Same shape as isValidPhone but with area prefixes and 070. For example, 02-123-4567 has
        // exactly nine digits and passes.
        final String phonePattern = "^\\s*(02|031|032|033|041|042|043|051|052|053|054|055|061|062|063|064|070)(-|\\)|\\s)*(\\d{3,4})(-|\\s)*(\\d{4})\\s*$";
        boolean result = Pattern.matches(phonePattern, phone.trim());

        AppConfig.vlog(2, "isValidTEL result : "+result);
        return result;
    }

    // 전화번호를 보기좋게 표기한다
    public static String MakeTelFormat(String phone)
    {
        AppConfig.vlog(2, "MakeTelFormat phone : " + phone);
        String tmp = phone;
        // Non-digits are stripped so formatNumber receives a bare digit string. The argument must
        // be non-null.
        tmp = tmp.replaceAll("[^0-9]", "");
        tmp = PhoneNumberUtils.formatNumber(tmp);
        return tmp;
    }

    // 아이디 입력 체크
    public static boolean isValidId(String id) {

        // Only the length is checked here, 4 to 16 characters inclusive; id must be non-null.
        if(4 > id.length() || 16 < id.length())
            return false;
        return true;
    }

    //생일의 날짜 체크
    public static boolean isValidDate(int year, int month, int day)
    {
        // GregorianCalendar is lenient by default, so an impossible date rolls over; for example,
        // February 30 of a non-leap year becomes March 2. Reading the fields back and comparing
        // them with the inputs rejects such dates. month is 1-based here and converted to the
        // 0-based calendar month.
        Calendar cal = new GregorianCalendar(year, month-1, day);

        int year1 = cal.get(Calendar.YEAR);
        int month1 = cal.get(Calendar.MONTH) + 1;
        int day1 = cal.get(Calendar.DATE);

        return (year1 == year) && (month1 == month) && (day1 == day);
    }

    // 비밀번호 입력 체크 ( 영문자,특수문자,숫자 최소 2개이상 조합)
    public static boolean isValidPW(String password)
    {
        // The length must be 10 to 16, then at least two of three classes must appear: digit,
        // ASCII letter and listed symbol. For example, abcdefghij1 scores 2 and passes, while
        // abcdefghijk scores 1 and fails.
        if (10 > password.length() || 16 < password.length()) {
            return false;
        }

        int cnt = 0;
        if( password.matches(".*[0-9].*"))
        {
            cnt++;
            AppConfig.vlog(2, "isValidPW 숫자포함됨");
        }
        if( password.matches(".*[a-zA-Z].*")) {
            cnt++;
            AppConfig.vlog(2, "isValidPW 영문포함됨");
        }
        if( password.matches(".*[!@#$%^&*()_+\\-=\\[\\]{};':\"\\\\|,.<>\\/?~`].*")){
            cnt++;
            AppConfig.vlog(2, "isValidPW 특수문자포함됨");
        }

        if(2 > cnt)
            return false;

        return true;
    }

    // 검색 모드를 결정한다.
    public static boolean CheckSearchtype(String searchdata) {

        AppConfig.vlog(2, "CheckSearchtype data : " + searchdata);
        if (searchdata == null || searchdata.isEmpty()) {
            return false;
        }

        boolean search_flag;

        // 첫글자가 #이고,
        // 5~7자리 인경우 불린처리 한다.
        if ((searchdata.charAt(0) == '#')) {

            // The length includes the '#', so 4 to 6 characters follow it. Every '#' is then
            // removed and the rest must parse as an int. For example, #12345 gives true and #12a4
            // false; because Integer.valueOf accepts a sign, #-123 also gives true.
            if ((searchdata.length() >= 5) && (searchdata.length() <= 7)) {

                // 숫자로 변경
                String strtmp = searchdata.replaceAll("[#]", "");
                try {

                    Integer.valueOf(strtmp);
                    search_flag = true;
                } catch (NumberFormatException e) {

                    search_flag = false;
                }
            } else {

                search_flag = false;
            }
        } else {

            search_flag = false;
        }

        AppConfig.vlog(2, "CheckSearchtype search_flag : " + search_flag);
        return search_flag;
    }

    public static boolean checkLastWord(String s)
    {
        // The result is false only when the last character is one of the 33 standalone jamo
        // listed; syllables, Latin letters and digits give true. s must be non-empty or substring
        // throws.
        String last = s.substring(s.length()-1);
        String jamo[]={"ㄱ","ㄴ","ㄷ","ㄹ","ㅁ","ㅂ","ㅅ","ㅇ","ㅈ","ㅊ","ㅋ",
                "ㅌ","ㅍ","ㅎ","ㄲ","ㄸ","ㅃ","ㅆ","ㅉ","ㅏ","ㅑ","ㅓ",
                "ㅕ","ㅗ","ㅛ","ㅜ","ㅠ","ㅡ","ㅣ",
                "ㅐ","ㅒ","ㅔ","ㅖ"};

        for(int i=0;i<33;i++) {
            if(jamo[i].equals(last))
                return false;
        }
        return true;
    }

    //hhmm 을 hh:mm으로 변경
    public static String convertTime(String str)
    {
        String result = "";

        if(str != null)
        {
            // Four characters become hh:mm by inserting a colon, so 0930 gives 09:30. Five
            // characters are returned unchanged, and null or any other length gives an empty
            // string.
            if(str.length() == 4)
            {
                String strHour = str.substring(0, 2);
                String strMin = str.substring(2, 4);

                result = strHour+":"+strMin;

                AppConfig.vlog(2, "hour : "+strHour);
                AppConfig.vlog(2, "min : "+strMin);
            }
            else if(str.length() == 5)
            {
                result = str;
            }
        }

        AppConfig.vlog(2, "result : "+result);
        return result;
    }
}
