package api;

/**
 * Server paths relative to a base address. toString() returns the path, so string concatenation
 * yields the path; name() still yields the constant name. Most paths sit under /app/rest, but the
 * upload, poll and offer-wall paths do not.
 */
public enum ApiUrl {

    /**
     * Авторизация на сервере
     */
    LOGIN_URL("/app/rest/users/login"),

    /**
     * Деавторизация
     */
    LOGOUT_URL("/app/rest/users/logout"),

    /**
     * Регистрация
     */
    REGISTRATION_URL("/app/rest/users/registration"),

    /**
     * Профиль пользователя по id
     */
    PROFILE_URL("/app/rest/users/getProfile"),

    /**
     * В тех случаях когда нужно обновить информацию о своем профиле
     */
    OWN_PROFILE_URL("/app/rest/users/getMyProfile"),

    /**
     * Регистрация или авторизация с помощью facebook
     */
    LOGIN_FB_URL("/app/rest/users/loginWithFacebook"),

    /**
     * Получение списка гостей
     */
    GUESTS_URL("/app/rest/guests/getList"),

    /**
     * Поиск пользователей
     */
    SEARCH_URL("/app/rest/search"),


    // ==== Рабочие пути для чата

    /**
     * Получение списка диалогов в чат
     */
    CHAT_CONTACTS_URL("/app/rest/contacts/getList"),

    /**
     * Получение сообщений из диалога
     */
    CHAT_MESSAGES_URL("/app/rest/contacts/getMessagesDesc"),

    /**
     * Отправка текстового сообщения
     */
    CHAT_SEND_URL("/app/rest/contacts/sendMessage"),

    /**
     * Повторная отправка платного сообщения
     */
    CHAT_RESEND_PAID_URL("/app/rest/contacts/resendPaidMessage"),

    /**
     * Подмигиваем пользователю
     */
    WINK_URL("/app/rest/contacts/sendWink"),

    /**
     * Deletes a chat contact. It sits under the same contacts group as the other chat paths.
     */
    CHAT_DELETE_CONTACT_URL("/app/rest/contacts/deleteContact"),

    /**
     * Отправка введенной капчи на сервер
     */
    SUBMIT_CAPTCHA_URL("/app/rest/captcha/submit"),

    /**
     * Отметка о прочтении диалога
     */
    CHAT_READED_URL("/app/rest/contacts/onReadChat"),

    /**
     * Отправка аудио в чат
     */
    CHAT_SEND_AUDIO_URL("/app/upload/audio"),

    /**
     * Video upload. Like audio, it uses /app/upload rather than /app/rest.
     */
    CHAT_SEND_VIDEO_URL("/app/upload/video"),
    /**
     * Checks a message's status. It is grouped with the chat paths but lives under the money
     * group.
     */
    CHAT_CHECK_READ("/app/rest/money/checkMessageStatus"),

    /**
     * Отправка GIPHY картинки в чат
     */
    CHAT_SEND_GIPHY_URL("/app/rest/contacts/sendGiphy"),

    /**
     * Получение списка избранных кандидатов
     */
    FAVOURITES_URL("/app/rest/favourites/getList"),

    /**
     * Добавление кандидата в избранное
     */
    FAVOURITES_ADD_URL("/app/rest/favourites/add"),

    /**
     * Удаление кандидата из избранного
     */
    FAVOURITES_DEL_URL("/app/rest/favourites/remove"),

    /**
     * Те кто добавил в избранное
     */
    FAVOURITES_WHO_ME("/app/rest/favourites/getWhoFavMe"),

    /**
     * Добавление кандидата в черный список
     */
    BLOCK_URL("/app/rest/blacklist/add"),

    /**
     * Удаление человека из черного списка
     */
    UNBLOCK_URL("/app/rest/blacklist/remove"),

    /**
     * Получение списка комментарием к фотографии
     */
    PHOTO_COMMENTS_URL("/app/rest/images/getCommentsDesc"),

    /**
     * Добавление комментария к фотографии
     */
    ADD_PHOTO_COMMENT_URL("/app/rest/images/writeComment"),

    /**
     * Удаление комментария к фотографии
     */
    REMOVE_PHOTO_COMMENT_URL("/app/rest/images/deleteComment"),

    /**
     * Список отправленных и полученных подарков (виртуальных)
     */
    USER_GIFTS_URL("/app/rest/gifts/getUserGifts"),

    /**
     * Удаление аккаунта пользователя
     */
    REMOVE_ACCOUNT_URL("/app/rest/users/removeAccount"),

    /**
     * Получение списка платных услуг
     */
    PAYMENT_SERVICE_PRICES_URL("/app/rest/money/getPriceList"),

    /**
     * Покупка услуги
     */
    PAYMENT_ORDER_SERVICE_URL("/app/rest/money/order"),

    /**
     * Получение списка подарков
     */
    GIFTS_URL("/app/rest/gifts/getList"),

    /**
     * Покупка подарка
     */
    ORDER_GIFT_URL("/app/rest/money/orderGift"),

    /**
     * Покупка подмигивания
     */
    ORDER_WINK_BOMB_URL("/app/rest/money/orderWinkBomb"),

    /**
     * Получение цены на покупку пойнтов
     */
    POINTS_PRICE_URL("/app/rest/money/getAndroidProducts"),


    /**
     * Получение цены для перевода пойнтов
     */
    GIVE_POINTS_PRICE_URL("/app/rest/money/getGrantAndroidProducts"),

    /**
     * Добавление купленых поинтов
     */
    ADD_POINTS_PURCHASED_URL("/app/rest/money/addandroid"),

    /**
     * Добавление купленых поинтов
     */
    ADD_POINTS_PURCHASED_V3_URL("/app/rest/money/addAndroidV3"),

    /**
     * Получение списка "Посмотри на меня"
     */
    LOOK_AT_ME_URL("/app/rest/lookatme/getList"),

    /**
     * Сохранение профиля
     */
    SAVE_PROFILE_URL("/app/rest/users/saveProfile"),

    /**
     * Получение списка стран для поиска
     */
    LOC_COUNTRIES_URL("/app/rest/location/getCountries"),

    /**
     * Получение списка штатов по коду страны
     */
    LOC_STATES_URL("/app/rest/location/getRegions"),

    /**
     * Получение списка городов по коду штата
     */
    LOC_CITIES_URL("/app/rest/location/getCities"),

    /**
     * Получение списка местоположений для поиска по коду страны, штата и городу
     */
    LOC_AUTOCOMPLETE_URL("/app/rest/location/autocomplete"),
    /**
     * Updates the user's location. Unlike the other location paths, it changes state rather than
     * fetching lists.
     */
    LOC_UPDATE_URL("/app/rest/location/updateLocation"),

    /**
     * Получаем события на сервере
     */
    LONG_POLL_URL("/app/poll"),

    /**
     * Получение списка уведомлений
     */
    NOTIFICATIONS_URL("/app/rest/notifications/getList"),

    /**
     * Отправка сигнала о том что уведомление было прочитано
     */
    NOTIFICATIONS_READED_URL("/app/rest/notifications/onRead"),

    /**
     * Загрузить фото в галерею
     */
    UPLOAD_PHOTO("/app/upload/image"),

    /**
     * Прикрепить фото к профилю
     */
    ATTACH_PHOTO("/app/upload/attached"),

    /**
     * Удалить фото из галереи
     */
    REMOVE_PHOTO("/app/rest/images/remove"),

    /**
     * Отправка идентификатора приложения на сервер
     */
    C2DM_INSTALL_URL("/app/rest/pushid/installAndroid"),

    /**
     * Обновление идентификатора C2DM на сервере
     */
    C2DM_UPDATE_URL("/app/rest/pushid/updateAndroid"),

    /**
     * Отправка подтверждения диалоговой серии
     */
    DIALOG_CONFIRM_URL("/app/rest/misc/onDialogConfirm"),

    /**
     * Отправка подтверждение прочтения уведомления
     */
    NOTIFICATION_CONFIRM_URL("/app/rest/misc/onNotificationConfirm"),

    /**
     * Подтверждение отправки приглашений
     */
    SMS_CONFIRM_URL("/app/rest/misc/onInvitationsSent"),

    /**
     * Получение текущего баланса
     */
    BALANCE_URL("/app/rest/money/getBalance"),

    /**
     * Установка количества предложений
     */
    SET_NUM_OFFERS_URL("/app/rest/misc/offersCount"),

    /**
     * Получаем список оценок
     */
    FLIRTBUZZ_URL("/app/rest/flirtbuzz/getList"),

    /**
     * Восстановление пароля
     */
    RESTORE_PASSW_URL("/app/rest/users/recoveryPassword2"),

    /**
     * Sends an error report to the server under the misc group.
     */
    LOG_ERROR_URL("/app/rest/misc/logError"),

    /**
     * Получаем список пользователей для голосования
     */
    WANT_DATE_LIST_URL("/app/rest/encounter/getVoteList"),

    /**
     * Голосуем
     */
    WANT_DATE_VOTE_URL("/app/rest/encounter/vote"),

    /**
     * Получаем список со всеми желающими
     */
    WANT_DATE_MATCHES_URL("/app/rest/encounter/getMatchList"),

    /**
     * Получаем список тех, кому вы понравились
     */
    WANT_DATE_LIKES_URL("/app/rest/encounter/getWhoLikesMe"),

    /**
     * Отправка кандидата на модерацию
     */
    REPORT_URL("/app/rest/misc/reportUser"),

    /**
     * Получение списка моих заявок
     */
    BIDS_URL("/app/rest/lookatme/getMyBids"),

    /**
     * Открытие мэтча
     */
    OPEN_MATCH_URL("/app/rest/money/encounterOpenMatch"),

    /**
     * Пополнение баланса через киви
     */
    QIWI_PRICE_URL("/app/rest/money/payments/getQiwiInfo"),

    /**
     * Пополнение баланса с помощью мобильной коммерции
     */
    MC_PRICE_URL("/app/rest/money/payments/getMcInfo"),

    /**
     * SMS пополнение баланса
     */
    SMS_PRICE_URL("/app/rest/money/payments/getSmsInfo"),

    /**
     * Пополнения баланса через WebMoney
     */
    WM_PRICE_URL("/app/rest/money/payments/getWebMoneyInfo"),

    /**
     * Подтверждение платежа через QIWI
     */
    QIWI_PURCHASE_URL("/app/rest/money/payments/addQiwi"),

    /**
     * покупка пойнтов через MobileCommerce биллинг
     */
    MC_PURCHASE_URL("/app/rest/money/payments/addMc"),

    /**
     * Покупка пакета пойнтов через Webmoney
     */
    WM_PURCHASE_URL("/app/rest/money/payments/addWebMoney"),

    /**
     * Покупка пакета пойнтов через SMS
     */
    SMS_PURCHASE_URL("/app/rest/money/payments/onSmsSent"),

    /**
     * Оценка кандидата из ленты FlirtBuzz
     */
    VOTE_RATING_URL("/app/rest/userrating/vote"),

    /**
     * Переход на стену оферов
     */
    MEET_OFFER_WALL_URL("/app/offerwall"),

    /**
     * Поставить лайк кандидату
     */
    LIKE_URL("/app/rest/userlike/like"),

    /**
     * Убрать лайк у кандидата
     */
    UNLIKE_URL("/app/rest/userlike/unlike"),

    /**
     * Получить список likers.
     */
    LIKERS_URL("/app/rest/userlike/getLikers"),

    /**
     * Возвращает фотографии пользователя
     */
    LOGIN_PHOTOS_URL("/app/rest/misc/loginPhotos"),

    /**
     * Отметка о том, что приложение свернуто
     */
    APP_PAUSE_URL("/app/rest/application/pause"),

    /**
     * Отметка о том, что приложение снова активно
     */
    APP_RESUME_URL("/app/rest/application/resume"),

    /**
     * Путь для добавления заявок в мероприятии .
     */
    ADD_WISH_URL("/app/rest/wishes/create"),

    /**
     * Путь для удаления вашего мероприятия
     */
    REMOVE_WISH_URL("/app/rest/wishes/remove"),

    /**
     * Путь для получения списка мероприятий вокруг вас
     */
    WISHES_AROUND_URL("/app/rest/wishes/getListAround"),

    /**
     * Путь для записи на мероприятие
     */
    JOIN_WISH_URL("/app/rest/wishes/join"),

    /**
     * Путь для настройки пушей для мероприятий вокруг вас
     */
    NEW_WISH_AROUND_PUSHES_URL("/app/rest/misc/setNewWishAroundPushes"),

    /**
     * Отправка решения recaptcha в чат
     */
    RECAPTCHA_CHAT_URL("/app/rest/recaptcha/verifyAttached");


    private final String path;

    ApiUrl(String path) {
        this.path = path;
    }

    /**
     * Plain concatenation with no separator handling. Every path starts with "/", so a prefix
     * ending in "/" gives "//". For example, LONG_POLL_URL.withPrefix("/base") gives
     * "/base/app/poll".
     */
    protected String withPrefix(String prefix) {
        return prefix + this.toString();
    }

    /**
     * Returns the path, not the constant name. Code that builds URLs from the enum by string
     * conversion depends on this.
     */
    @Override
    public String toString() {
        return this.path;
    }

}
