package api;

/**
 * An error code returned by the server.
 */
public enum ErrorCode
{
    /**
     * Internal server error.
     */
    INTERNAL_ERROR(0),

    /**
     * The request doesn't contain client information.
     */
    EMPTY_CLIENT_INFO(1),

    /**
     * There is no valid session.
     */
    NO_SESSION(2),

    /**
     * Some params are missing or are invalid.
     */
    WRONG_PARAMS(3),

    /**
     * Temporarily unavailable.
     */
    TEMPORARY_UNAVAILABLE(4),

    /**
     * The requested resource was not found.
     */
    RESOURCE_NOT_FOUND(5),

    /**
     * The client is no longer supported.
     */
    TOO_OLD_CLIENT(6),

    /**
     * Login data is empty.
     */
    EMPTY_LOGIN_DATA(7),

    /**
     * Registration data is empty.
     */
    EMPTY_REG_DATA(8),

    /**
     * Facebook data is empty.
     */
    EMPTY_FB_DATA(9),

    /**
     * Facebook data is wrong.
     */
    WRONG_FB_DATA(10),

    /**
     * Login with Facebook is not possible.
     */
    CANT_LOGIN_WITH_FB(11),

    /**
     * Service is not paid.
     */
    SERVICE_NOT_PAID(50),

    /**
     * No login found on server.
     */
    AUTH_NO_LOGIN(100),

    /**
     * Wrong password.
     */
    AUTH_PASSWORD_FAIL(101),

    /**
     * A similar login is already authorized.
     */
    AUTH_SIMILAR_LOGIN(102),

    /**
     * Too many authorization attempts.
     */
    AUTH_TOO_MANY_ATTEMPTS(103),

    /**
     * Illegal symbols in the auth data.
     */
    AUTH_WRONG_SYMBOLS(104),

    /**
     * Unknown auth error.
     */
    AUTH_UNKNOWN_ERROR(105),

    /**
     * User account is blocked.
     */
    AUTH_USER_BLOCKED(106),

    /**
     * Missing login.
     */
    REG_NO_LOGIN(120),

    /**
     * Missing password.
     */
    REG_NO_PASSWORD(121),

    /**
     * Missing display name.
     */
    REG_NO_NAME(122),

    /**
     * Missing gender.
     */
    REG_NO_GENDER(123),

    /**
     * Illegal symbols in display name.
     */
    REG_NAME_WRONG_CHARS(124),

    /**
     * Illegal display name.
     */
    REG_ILLEGAL_NAME(125),

    /**
     * Illegal symbols in one of the fields.
     */
    REG_WRONG_CHARS(126),

    /**
     * One of the fields is too long.
     */
    REG_TOO_LONG_FIELD(127),

    /**
     * One of the fields is empty or missing.
     */
    REG_EMPTY_FIELD(128),

    /**
     * Registration is blocked by IMEI.
     */
    REG_BLOCKED_BY_IMEI(129),

    /**
     * A user with the login already exists.
     */
    REG_LOGIN_EXISTS(130),

    /**
     * Unknown registration error.
     */
    REG_UNEXPECTED_ERROR(131),

    /**
     * Login has a wrong format.
     */
    REG_LOGIN_FORMAT(132),

    /**
     * Missing date of birth.
     */
    REG_NO_BIRTHDAY(135),

    /**
     * Server is under maintenance.
     */
    UNDER_MAINTENANCE(150),

    /**
     * User has been deleted or not found.
     */
    USER_DELETED_OR_NOT_FOUND(200),

    /**
     * User is locked.
     */
    USER_LOCKED(201),

    /**
     * Empty user's name.
     */
    PROFILE_EMPTY_NAME(202),

    /**
     * User's name contains invalid symbols.
     */
    PROFILE_NAME_WRONG_CHARS(203),

    /**
     * User's photo is not moderated yet.
     */
    PROFILE_PHOTO_NOT_MODERATED(204),

    /**
     * Message cannot be sent.
     */
    CANT_SEND_MESSAGE(250),

    /**
     * Wink cannot be sent.
     */
    CANT_SEND_WINK(251),

    /**
     * Comment cannot be sent.
     */
    CANT_SEND_COMMENT(252),

    /**
     * Captcha should be shown.
     */
    CAPTCHA_NEED(301),

    /**
     * No file getting uploaded.
     */
    UPLOAD_NO_FILE(302),

    /**
     * Uploaded image exceeded available size.
     */
    UPLOAD_TOO_BIG_FILE(303),

    /**
     * Too many images uploaded.
     */
    UPLOAD_TOO_MANY_IMAGES(304),

    /**
     * Uploaded photo's size is too small.
     */
    UPLOAD_TOO_SMALL_IMAGE(305),

    /**
     * An uploaded image already exists.
     */
    UPLOAD_IMAGE_DUPLICATE(306),

    /**
     * An uploaded file is not an image.
     */
    UPLOAD_NOT_IMAGE(307),

    /**
     * An error happened while processing a photo.
     */
    UPLOAD_PHOTO_ERROR(308),

    /**
     * Error in uploading attached image.
     */
    UPLOAD_ATTACHED_ERROR(309),

    /**
     * Favorites list is too big.
     */
    TOO_BIG_FAV_LIST(401),

    /**
     * Black list is too big.
     */
    TOO_BIG_BLACK_LIST(402),

    /**
     * Payment not possible.
     */
    PAYMENT_UNAVAILABLE(450),

    /**
     * User does not have enough money.
     */
    PAYMENT_NO_MONEY(451),

    /**
     * No permission to perform this action.
     */
    ACTION_NO_PERMISSION(500),

    /**
     * Unknown error.
     */
    UNKNOWN_ERROR(-1);

    private final int code;

    /**
     * Converts error code to {@link ErrorCode}.
     *
     * @param error the error code to convert.
     * @return object to the passed error code.
     */
    public static ErrorCode fromCode(int error)
    {
        for (final ErrorCode errorCode : values())
        {
            if (error == errorCode.code)
                return errorCode;
        }
        return UNKNOWN_ERROR;
    }

    ErrorCode(int code)
    {

        this.code = code;
    }
}
