package com.dalveno.generic.dto;

import java.io.Serializable;

/** The common base of the entities (distributor, customer, project) a visit can be made to. */
public class BaseEntityDTO implements Serializable {
}
