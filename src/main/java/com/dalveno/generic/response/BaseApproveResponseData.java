package com.dalveno.generic.response;

/** Whether the status change was carried out (success). */
public class BaseApproveResponseData extends BaseSuccessResponseData {
}
