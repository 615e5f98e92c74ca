package com.alrarel.app.utilities;

import android.util.Patterns;

public class Validators {
    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static String stripNonNumericChars(String text) {
        return Strings.stripNonNumericChars(text);
    }
}
