/*
 * Submits OTPs to the server's store and verifies them, using the id returned by a submit as the
 * verify token. A submit with a target stores that target with the OTP. The second test shows that
 * a missing phone is refused with both a dialog and an ApiError, and that nothing is stored.
 */
package com.dalveno.rtm.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalveno.generic.dto.OtpDTO;
import com.dalveno.rtm.support.PresenterTestBase;

import org.junit.Test;

import api.ApiError;
import api.ApiResult;
import otp.OtpSubmitPresenter;
import otp.OtpVerifyPresenter;

public class OtpPresentersTest extends PresenterTestBase {

    @Test
    public void submittedOtpsAreStoredAndOnlyTheRightCodeVerifies() {
        OtpSubmitPresenter submit = new OtpSubmitPresenter(host, listener);
        submit.submitOtp(otp("01711000001", "4821"));
        ApiResult plain = next();
        assertEquals(OtpSubmitPresenter.requestId, plain.getKey());
        submit.setWithTarget(true);
        submit.setTarget("order");
        submit.submitOtp(otp("01711000002", "9034"));
        long forTarget = (Long) next().getData();
        // Ids are consecutive: the targeted OTP is stored right after the plain one.
        assertEquals((Long) plain.getData() + 1, forTarget);
        assertEquals("order", server.store.find("otps", forTarget).get("target").getAsString());

        OtpVerifyPresenter verify = new OtpVerifyPresenter(host, listener);
        // The verify token is the stored OTP's id as text.
        verify.setToken(String.valueOf(forTarget));
        verify.verifyOtp(otp("01711000002", "9034"));
        ApiResult right = next();
        assertEquals(OtpVerifyPresenter.requestId, right.getKey());
        assertEquals(true, right.getData());
        verify.setToken(String.valueOf(plain.getData()));
        // A wrong code for an existing token gives false, not an error.
        verify.verifyOtp(otp("01711000001", "9034"));
        assertEquals(false, next().getData());
    }

    @Test
    public void anOtpWithoutPhoneIsRefusedWithADialogAndApiError() {
        new OtpSubmitPresenter(host, listener).submitOtp(otp(null, "4821"));
        assertTrue(next().getData() instanceof ApiError);
        assertEquals("Phone and OTP are required", dialogMessage());
        // The refused submit left the otps list empty.
        assertTrue(server.store.list("otps").isEmpty());
    }

    private static OtpDTO otp(String phone, String code) {
        OtpDTO dto = new OtpDTO();
        dto.setPhone(phone);
        dto.setOtp(code);
        return dto;
    }
}
