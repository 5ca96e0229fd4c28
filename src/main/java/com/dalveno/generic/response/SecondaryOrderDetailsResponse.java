/*
 * Secondary order answer; the single order sits at getData().getSecondaryOrder().
 */
package com.dalveno.generic.response;

/** One secondary order. */
public class SecondaryOrderDetailsResponse extends BaseResponse {

    private SecondaryOrderDetailsResponseData data;

    public SecondaryOrderDetailsResponseData getData() {
        return data;
    }
}
