package com.alipay.alipaysecuritysdk.common.legacy.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class APSecExceptionTest {
    @Test
    public void eachErrorHasItsOwnCodeAndAMessageThatTheExceptionCarries() {
        Set<Integer> codes = new HashSet<>();
        for (APSecExceptionEnums error : APSecExceptionEnums.values()) {
            assertFalse(error.getErrorMessage().isEmpty());
            codes.add(error.getErrorCode());
            APSecException e = new APSecException(error);
            assertEquals(error.getErrorCode(), e.getErrorCode());
            assertEquals(error.getErrorMessage(), e.getErrorMessage());
        }
        assertEquals(APSecExceptionEnums.values().length, codes.size());
    }
}
