package com.quabevel.models;

/**
 * Marker Interface 
 */
public interface ITransportableObject {

}
