/*
 * Turns a JSON response stream into one of the typed response classes, choosing the class from an
 * integer type code. The constructor configures one ObjectMapper and takes its JsonFactory once,
 * and both are reused on every call. ObjParser makes a parser over the stream, lets the switch
 * pick the target class, and binds the JSON into it. Callers must cast the returned Object to the
 * class that matches the code they passed. Parse and read failures are swallowed and show up only
 * as a null return, as does a code that has no case.
 */
package com.caldelix.response;

import org.codehaus.jackson.JsonParseException;
import com.caldelix.config.AppConfig;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

public class ResponseParser {
    private JsonFactory jsonFactory;
    /**
     * Configured once here and reused by every ObjParser call.
     */
    private ObjectMapper objectMapper;
    public ResponseParser(){
        objectMapper = null;
        jsonFactory = null;
        objectMapper = new ObjectMapper();
        // Lets input such as {MESSAGE:"ok"} parse even though its keys are not wrapped in quotes.
        objectMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
        // A JSON key with no public field of the same name is skipped instead of failing the whole
        // read, so responses may carry extra keys.
        objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Read after the configure calls, so parsers made from this factory accept the unquoted
        // keys enabled just above.
        jsonFactory = objectMapper.getJsonFactory();
    }

    // Parses the stream into the model class that belongs to the given response type code
    public Object ObjParser(InputStream inputStream, int respType){
        // Stays null unless a case below binds successfully. A code with no case, such as 6,
        // reaches the return with object still null.
        Object object=null;
        try{
            JsonParser jsonParser;
            jsonParser=jsonFactory.createJsonParser(inputStream);


            // Each case picks the class whose public fields Jackson fills by exact key name; keys
            // missing from the JSON leave fields at 0 or null.
            switch (respType){
                case 1:
                    object=objectMapper.readValue(jsonParser, ApiResponse.class);
                    break;

                case 2:
                    object=objectMapper.readValue(jsonParser, FilterOptionsResponse.class);
                    break;

                case 3:
                    object=objectMapper.readValue(jsonParser, CasteListResponse.class);
                    break;

                case 4:
                    object=objectMapper.readValue(jsonParser, LikeRecordsResponse.class);
                    break;

                case 5:
                    object=objectMapper.readValue(jsonParser, ProfileResponse.class);
                    break;

                case 7:
                    object=objectMapper.readValue(jsonParser, MemberInfoResponse.class);
                    break;

                case 9:
                    object=objectMapper.readValue(jsonParser, PhotoListResponse.class);
                    break;

                case 10:
                    object=objectMapper.readValue(jsonParser, LoginResponse.class);
                    break;

                case 13:
                    object=objectMapper.readValue(jsonParser, NotificationResponse.class);
                    break;

                case 14:
                    object=objectMapper.readValue(jsonParser, SimpleResponse.class);
                    break;

                case 16:
                    object=objectMapper.readValue(jsonParser, ChatPayload.class);
                    break;

                case 17:
                    object=objectMapper.readValue(jsonParser, MatchesResponse.class);
                    break;

                case 18:
                    object=objectMapper.readValue(jsonParser, StatusResponse.class);
                    break;

                case 19:
                    object=objectMapper.readValue(jsonParser,PaymentResponse.class);
                    break;

                case 20:
                    object=objectMapper.readValue(jsonParser,MatchifiedResponse.class);
                    break;

                case 21:
                    object=objectMapper.readValue(jsonParser, MessageResponse.class);
                    break;

                case 22:
                    object=objectMapper.readValue(jsonParser,AddCreditsResponse.class);
                    break;

                case 23:
                    object=objectMapper.readValue(jsonParser, AckResponse.class);
                    break;

                case 27:
                    object=objectMapper.readValue(jsonParser,ActionStatusResponse.class);
                    break;

                case 28:
                    object=objectMapper.readValue(jsonParser, VerificationResponse.class);
                    break;

                case 31:
                    object=objectMapper.readValue(jsonParser, ActionResponse.class);
                    break;

                case 32:
                    object=objectMapper.readValue(jsonParser, ListResponse.class);
                    break;

                case 33:
                    object=objectMapper.readValue(jsonParser, MemberStatsResponse.class);
                    break;

                case 37:
                    object=objectMapper.readValue(jsonParser, SearchPreferencesResponse.class);
                    break;

                case 39:
                    object=objectMapper.readValue(jsonParser, TagListResponse.class);
                    break;

                case 41:
                    object=objectMapper.readValue(jsonParser, ChatResponse.class);
                    break;

                case 44:
                    object=objectMapper.readValue(jsonParser, InterestsResponse.class);
                    break;

                // Same target class as case 4, so both codes yield a LikeRecordsResponse.
                case 46:
                    object=objectMapper.readValue(jsonParser, LikeRecordsResponse.class);
                    break;

                case 48:
                    object=objectMapper.readValue(jsonParser,CityListResponse.class);
                    break;

                case 49:
                    object=objectMapper.readValue(jsonParser, PhotoUploadResponse.class);
                    break;

                case 51:
                    object=objectMapper.readValue(jsonParser,FacebookFriendsResponse.class);
                    break;

                case 55:
                    object=objectMapper.readValue(jsonParser, GiftsResponse.class);
                    break;

                case 56:
                    object=objectMapper.readValue(jsonParser, ReferralResponse.class);
                    break;

                case 57:
                    object=objectMapper.readValue(jsonParser, ResultResponse.class);
                    break;

                case 58:
                    object=objectMapper.readValue(jsonParser, RecordListResponse.class);
                    break;

                case 59:
                    object=objectMapper.readValue(jsonParser, ConfigResponse.class);
                    break;

                case 60:
                    object=objectMapper.readValue(jsonParser,PromoCodeResponse.class);
                    break;

                case 61:
                    object=objectMapper.readValue(jsonParser,PackagesResponse.class);
                    break;
            }
        }
        catch (JsonParseException e) {
            // In this library JsonParseException extends IOException, so this more specific catch
            // has to come first. Both catch paths leave object null.
            if(AppConfig.isDebugBuild){
                e.printStackTrace();
            }
        }
        catch (IOException e) {
            // Also catches mapping failures, such as a JSON object where a list field is declared,
            // and stream read errors. Nothing is printed unless AppConfig.isDebugBuild is true.
            if(AppConfig.isDebugBuild){
                e.printStackTrace();
            }
        }
        // Null after any caught failure, so callers must check for null before casting. Runtime
        // exceptions are not caught and pass to the caller.
        return object;
    }

}
