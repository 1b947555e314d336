package com.teltalin.mobile.glosbedictionary.events;

/**
 * Data provider may be switched depending on the data availability.
 * This event is posted when the selected data provider is changed
 */
public class DataProviderAvailabilityChangedEvent {

}
