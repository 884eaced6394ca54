package com.brivario.billing;

// class to help easy serialize to and from payload string 
// note: make sure that 'name' of variable matches 'name' of property in json string
class DeveloperPayloadWrapper {
    /**
     * These defaults stay whenever a property is absent from the payload JSON.
     */
    String uid = "0"; // playerId
    String currency = "USD";
    String price = "0";
}
