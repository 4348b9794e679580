package com.garvevo.takemycar.model.utils;

/**
 * App-wide constants: log tag, request headers, timeouts and the endpoint addresses. The base URLs
 * come from the system properties takemycar.baseUrl (the app's backend, ending with "/") and
 * takemycar.vehiclesUrl (the makes/models service, ending with "/").
 */
public class Configuration {

    public static final String TAG = "TMC";

    // Headers
    public static final String contentTypeHeader = "Content-Type";
    public static final String contentTypeJsonValue = "application/json";
    public static final String apiKeyKey = "X-Api-Key";
    public static final String apiKeyValue = "tmc-android";
    public static final String sessionTokenKey = "X-Session-Token";

    /**
     * Connect timeout of every request, in milliseconds.
     */
    public static final int timeOut = 15000;

    public enum HTTPMethod {
        GET, POST, PUT, DELETE
    }

    public enum ServiceType {
        Gas, Oil, CarWash, Full, DropOff
    }

    /**
     * Intent extra that carries a validated zip code to the register screen.
     */
    public static final String ZipKey = "zipcode";

    // Contact support email
    public static final String email = "support@example.com";
    public static final String subject = "Support request";
    public static final String message = "Hello, I need help with ";

    // Base URLs
    public static final String baseUrl = System.getProperty("takemycar.baseUrl", "");
    public static final String baseUrlNoBar = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    public static final String vehiclesUrl = System.getProperty("takemycar.vehiclesUrl", "");

    // User
    public static final String loginEndoint = baseUrl + "login";
    public static final String RecoverPass = baseUrl + "recover-password";
    public static final String RegisterUser = baseUrl + "client";
    public static final String GetUserAdresses = baseUrl + "client-address";
    public static final String ZipCodeValidator = baseUrl + "zipcode";

    // Cars
    public static final String addCar = baseUrl + "car";
    public static final String UploadCarImage = baseUrl + "car-image";
    public static final String GetAllMakers = vehiclesUrl + "makes?format=json";
    public static final String GetModelsForMaker = vehiclesUrl + "models?make_id=%d&format=json";

    // Cards
    public static final String GetUserCards = baseUrl + "client-cc";

    // Services
    public static final String GetServices = baseUrl + "vehicle-service";
    public static final String GetSubServices = baseUrl + "vehicle-sub-service?service_id=";
    public static final String GetFutureServices = baseUrl + "client-service";
    public static final String GetCurrentServices = baseUrl + "current-services";
    public static final String ClientServicesHistory = baseUrl + "services-history";
    public static final String InsertSubService = baseUrl + "client-sub-service";
    public static final String BookingService = baseUrl + "booking?pick_up_time=";
    public static final String PaymentService = baseUrl + "payment";
}
