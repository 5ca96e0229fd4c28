package com.dalveno.generic.dto;

/** A product's returned stock at one distributor. */
public class ReturnStockDTO extends ProductStockDTO {
}
