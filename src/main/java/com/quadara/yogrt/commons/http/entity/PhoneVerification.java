/*
 * Body types of the SMS verification calls. Lombok's @Data generates the accessors for their
 * private fields.
 */
package com.quadara.yogrt.commons.http.entity;

import lombok.Data;

/**
 * Payloads of the SMS verification calls.
 */
public class PhoneVerification {

    @Data
    public static class GenerateRequest {
        /**
         * The country code is sent apart from the local number.
         */
        private String countryCode;
        private String phoneNumber;
    }

    @Data
    public static class GenerateResponse {
        private String referenceCode;
    }

    public static class ValidateResponse {
    }
}
