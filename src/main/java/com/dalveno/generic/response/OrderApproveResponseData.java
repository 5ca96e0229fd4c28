package com.dalveno.generic.response;

/** Whether an order's approval or rejection was stored. */
public class OrderApproveResponseData extends BaseSuccessResponseData {
}
