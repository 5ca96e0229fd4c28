package com.dalveno.generic.dto;

/** One day of a tour plan, referred to by id. */
public class TourPlanDetailDTO extends BaseEntityDTO {

}
