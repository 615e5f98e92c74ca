/*
 * Turns a server error map into a typed exception. createFromErrorData picks a subclass by the
 * map's name value, stamps the name on it, then calls parseErrorData. Each subclass may extend
 * parseErrorData to read its own keys after the base reads the message. Each error carries an
 * Android string resource id for a user-facing message, defaulting to the generic client error.
 * getMessage is overridden so callers see the server's message text rather than one passed to
 * Exception.
 */
package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;

import java.util.Map;

public class JanaApiError extends Exception {

    private String errorName;
    private String message;
    /**
     * The subclass constructors shown here overwrite this, while the plain JanaApiError fallback
     * keeps the generic client error resource.
     */
    protected int messageResId = R.string.api_client_error;

    public static JanaApiError createFromErrorData(Map<String, Object> data) {
        JanaApiError error;
        String errorName;

        // A null map yields null rather than an exception, so callers must check the result before
        // throwing it.
        if (data == null) {
            error = null;
        } else {
            if (data.containsKey("name")) {
                errorName = (String) data.get("name");
            } else {
                // Without a name key the name becomes unknown_error, which matches no case and
                // lands in the default branch.
                errorName = "unknown_error";
            }

            // MissingPhoneData and RegistrationComplete take the map in their constructors; every
            // other branch reads the map only through parseErrorData below.
            switch (errorName) {
                case "InvalidSignatureException":
                    error = new InvalidSignature();
                    break;
                case "InvalidCountry":
                    error = new InvalidCountry();
                    break;
                case "DailyRegistrationClosed":
                    error = new DailyRegistrationClosed();
                    break;
                case "InvalidPhoneNumber":
                    error = new InvalidPhoneNumber();
                    break;
                case "InvalidAppVersionException":
                    error = new InvalidAppVersionException();
                    break;
                case "MissingPhoneData":
                    error = new MissingPhoneData(data);
                    break;
                case "PhoneNumberAlreadyRegistered":
                    error = new PhoneNumberAlreadyRegistered();
                    break;
                case "DeviceAlreadyRegistered":
                    error = new DeviceAlreadyRegistered();
                    break;
                case "InvalidConfirmationCode":
                    error = new InvalidConfirmationCode();
                    break;
                case "RegistrationComplete":
                    error = new RegistrationComplete(data);
                    break;
                case "DuplicatePrepayAttempt":
                    error = new DuplicatePrepayAttempt();
                    break;
                case "AccountAlreadyExists":
                    error = new AccountAlreadyExists();
                    break;
                case "InactivePhoneNumber":
                    error = new InactivePhoneNumber();
                    break;
                case "OperatorCircleNotFound":
                    error = new OperatorCircleNotFound();
                    break;
                case "DeviceNotFound":
                    error = new DeviceNotFound();
                    break;
                case "AppVersionTooLowException":
                    error = new AppVersionTooLowException();
                    break;
                case "ChinaUserNotUsingCorrectVersion":
                    error = new ChinaUserNotUsingCorrectVersion();
                    break;
                case "OnePhoneNumberPerUserException":
                    error = new OnePhoneNumberPerUserException();
                    break;
                case "OneDeviceIDPerUserException":
                    error = new OneDeviceIDPerUserException();
                    break;
                // Unrecognised names still produce a usable error whose errorName keeps the
                // server's value, e.g. a name of RateLimited gives a plain JanaApiError named
                // RateLimited.
                default:
                    error = new JanaApiError();
                    break;
            }
            error.setErrorName(errorName);
            // Runs for every branch, including the map-taking constructors, so the message is
            // filled in the same way for all of them.
            error.parseErrorData(data);
        }
        return error;
    }

    public void parseErrorData(Map<String, Object> data) {
        // The message is left untouched when the key is absent, so getMessage then returns null.
        if (data.containsKey("message")) {
            setMessage((String) data.get("message"));
        }
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getErrorName() {
        return errorName;
    }

    public void setErrorName(String errorName) {
        this.errorName = errorName;
    }

    public int getMessageResId() {
        return messageResId;
    }
}
