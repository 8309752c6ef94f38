/*
 * Describes a failed API request: which request it was (a REQUEST_* id plus a caller-supplied
 * UUID), the URL, a status code and, where available, the error message and a parsed ApiError.
 * Events are made through the static builders. buildErrorEvent copies what a RetrofitError
 * carries, and buildFSErrorEvent does the same and then tries to read the response body as an
 * ApiError. buildCustomErrorEvent records one of the 7xx codes for failures that have no HTTP
 * response. Further context can be attached afterwards with addErrorExtendedInfo.
 */
package dk.melvono.falconcore.network.event;

import dk.melvono.falconcore.network.model.ApiError;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

/**
 * Basic error event class..
 * 
 */
public class CoreErrorEvent {

  public static final int HTTP_SUCCESS = 200;
  public static final int HTTP_SUCCESS_NO_CONTENT = 204;
  public static final int HTTP_BAD_REQUEST = 400;
  public static final int HTTP_UNAUTHORIZED = 401;
  public static final int HTTP_FORBIDDEN = 403;
  public static final int HTTP_NOT_FOUND = 404;
  public static final int HTTP_PRECONDITION_FAILED = 412;
  public static final int HTTP_INTERNAL_SERVER_ERROR = 500;
  public static final int HTTP_SERVICE_UNAVAILABLE = 503;

  /**
   * The 7xx values lie outside the range of standard HTTP status codes, so they can share the
   * errorCode field with real statuses without clashing.
   */
  public static final int CUSTOM_ERROR_GENERIC = 700;
  public static final int CUSTOM_ERROR_NO_NETWORK = 701;
  public static final int CUSTOM_ERROR_PREPARE_REQUEST = 702;
  public static final int CUSTOM_ERROR_PUBLICATION_FAILED_DRAFT_CREATED = 703;
  public static final int CUSTOM_ERROR_PUBLICATION_FAILED_DRAFT_MULTIPLE_CREATED = 704;

  /**
   * Identifies which request failed and is stored in requestId; every value in this list is
   * distinct.
   */
  public static final int REQUEST_CHANGETEAMBYID = 1;
  public static final int REQUEST_GETLINKINFORMATIONFROMURL = 2;
  public static final int REQUEST_ASSUMEUSER = 3;
  public static final int REQUEST_SEARCHCITYBYCOUNTRYID = 4;
  public static final int REQUEST_GETREGIONSBYCOUNTRYID = 5;
  public static final int REQUEST_GETPUBLICATIONS = 6;
  public static final int REQUEST_CREATEPUBLICATION = 7;
  public static final int REQUEST_CREATEPUBLICATIONDRAFT = 8;
  public static final int REQUEST_DELETEPUBLICATIONBYID = 9;
  public static final int REQUEST_GETCOUNTRIESFORPUBLICATION = 10;
  public static final int REQUEST_GETLOCALESFORPUBLICATION = 11;
  public static final int REQUEST_GETUSERSFORAPPROVAL = 12;
  public static final int REQUEST_GETUSER = 13;
  public static final int REQUEST_LOGINUSER = 14;
  public static final int REQUEST_RECOVERPASSWORD = 15;
  public static final int REQUEST_GETHOMESTATS = 16;
  public static final int REQUEST_GETACTIVITIES = 17;
  public static final int REQUEST_GETPUBLICATIONTAGS = 18;
  public static final int REQUEST_LOGOUTUSER = 19;
  public static final int REQUEST_GETVERSIONINFO = 20;
  public static final int REQUEST_UPLOAD_IMAGE = 21;
  public static final int REQUEST_ASSUMEUSER_GETUSER = 22;
  public static final int REQUEST_GETENGAGEFEED = 23;
  public static final int REQUEST_GETENGAGEITEM = 24;
  public static final int REQUEST_GETCOMMENTSFORENGAGEITEM = 25;
  public static final int REQUEST_COMMENTENGAGEITEM = 26;
  public static final int REQUEST_DELETEENGAGEITEM = 27;
  public static final int REQUEST_LIKEACTIONENGAGEITEM = 28;
  public static final int REQUEST_RETWEETTWEETENGAGEITEM = 29;
  public static final int REQUEST_QUOTETWEETENGAGEITEM = 30;
  public static final int REQUEST_FAVOURITEACTIONENGAGEITEM = 31;
  public static final int REQUEST_PRIORITYACTIONENGAGEITEM = 32;
  public static final int REQUEST_SPAMACTIONENGAGEITEM = 33;
  public static final int REQUEST_ADDSENTIMENTENGAGEITEM = 34;
  public static final int REQUEST_ADDNOTETOENGAGEITEM = 35;
  public static final int REQUEST_GETTAGS = 36;
  public static final int REQUEST_TAGACTIONENGAGEITEM = 37;
  public static final int REQUEST_MARKASREADENGAGEITEM = 38;
  public static final int REQUEST_ASSIGNPOSTTOUSERENGAGEITEM = 39;
  public static final int REQUEST_UNASSIGNPOSTENGAGEITEM = 40;
  public static final int REQUEST_ASSIGNTOEMAILENGAGEITEM = 41;
  public static final int REQUEST_ASSIGNTICKETENGAGEITEM = 42;
  public static final int REQUEST_GETFILTERS = 43;
  public static final int REQUEST_SAVEFILTER = 44;
  public static final int REQUEST_DELETEFILTER = 45;
  public static final int REQUEST_GETSTATS = 46;
  public static final int REQUEST_GETTEMPLATES = 47;
  public static final int REQUEST_GETFEEDS = 50;
  public static final int REQUEST_ASSUMABLE_USERS = 51;
  public static final int REQUEST_ASSUME_USER = 52;
  public static final int REQUEST_GETWHATSAPPTEMPLATES = 53;

  /**
   * Caller-supplied identifier that every builder passes through unchanged.
   */
  private String UUID;
  private int requestId;
  private String url;
  /**
   * Holds the HTTP status from the response or a CUSTOM_ERROR_* code. It stays 0 when
   * buildErrorEvent receives an error with no response, such as a failed connection.
   */
  private int errorCode;
  /**
   * Holds the RetrofitError's message text, not the raw response body.
   */
  private String errorBody;
  private ApiError errorApiError;
  /**
   * Created lazily by addErrorExtendedInfo, so getErrorExtendedInfo returns null until the first
   * item is added.
   */
  private List<Object> errorExtendedInfo;

  public String getUUID() { return UUID; }
  public void setUUID(String UUID) { this.UUID = UUID; }
  public int getRequestId() { return requestId; }
  public void setRequestId(int requestId) { this.requestId = requestId; }
  public String getUrl() { return url; }
  public void setUrl(String url) { this.url = url; }
  public int getErrorCode() { return errorCode; }
  public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
  public String getErrorBody() { return errorBody; }
  public void setErrorBody(String errorBody) { this.errorBody = errorBody; }
  public ApiError getErrorApiError() { return errorApiError; }
  public void setErrorApiError(ApiError errorApiError) { this.errorApiError = errorApiError; }
  public List<Object> getErrorExtendedInfo() { return errorExtendedInfo; }

  /**
   * Items keep their insertion order, and duplicates and nulls are stored as given.
   */
  public void addErrorExtendedInfo(Object errorExtendedInfo) {
    if(this.errorExtendedInfo == null) {
      this.errorExtendedInfo = new ArrayList<>();
    }

    this.errorExtendedInfo.add(errorExtendedInfo);
  }

  /**
   * Example: a 412 response whose body maps to ApiError yields an event with errorCode 412 and
   * that ApiError. A 400 or 500 response, or a 412 whose body cannot be parsed, leaves
   * errorApiError null while still setting the code, URL and message.
   */
  public static CoreErrorEvent buildFSErrorEvent(String UUID, Integer requestId, RetrofitError error) {
    CoreErrorEvent errorEvent = buildErrorEvent(UUID, requestId, error);
    errorEvent.setErrorApiError(getApiErrorFromError(error, errorEvent.getErrorCode()));
    return errorEvent;
  }
  
  /**
   * requestId is unboxed into the int field, so it must not be null. The URL and message are taken
   * from the error even when there is no response.
   */
  public static CoreErrorEvent buildErrorEvent(String UUID, Integer requestId, RetrofitError error) {
    String errorBody = error.getMessage();
    CoreErrorEvent errorEvent = new CoreErrorEvent();
    errorEvent.setUUID(UUID);
    errorEvent.setRequestId(requestId);
    errorEvent.setUrl(error.getUrl());
    errorEvent.setErrorBody(errorBody);

    // Without a response there is no status, so errorCode keeps its default of 0.
    if(error.getResponse() != null) {
      errorEvent.setErrorCode(error.getResponse().getStatus());
    }

    return errorEvent;
  }
  
  /**
   * Sets no URL, message or ApiError, so all three stay null on the event.
   */
  public static CoreErrorEvent buildCustomErrorEvent(String UUID, Integer requestId, int customErrorCode) {
    CoreErrorEvent coreErrorEvent = new CoreErrorEvent();
    coreErrorEvent.setUUID(UUID);
    coreErrorEvent.setRequestId(requestId);
    coreErrorEvent.setErrorCode(customErrorCode);
    return coreErrorEvent;
  }

  /**
   * Only 412 bodies are parsed. Any other status, a missing body or a failed conversion returns
   * null, so callers of getErrorApiError must handle null.
   */
  private static ApiError getApiErrorFromError(RetrofitError error, int status) {
    ApiError apiError = null;

    try {
      if(error.getBody() != null && status == HTTP_PRECONDITION_FAILED) {
        apiError = (ApiError) error.getBodyAs(ApiError.class);
      }
    } catch (Exception e) {
      // An exception is thrown when no valid API result was
      // received for a specified request
    }

    return apiError;
  }

}
