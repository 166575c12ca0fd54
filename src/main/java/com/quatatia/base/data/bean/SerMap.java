package com.quatatia.base.data.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Carries a picture map from one screen to the next in an Intent's extras.
 */
public class SerMap implements Serializable {

    private HashMap<String, String> map;

    public HashMap<String, String> getMap() {
        return map;
    }

    public void setMap(HashMap<String, String> map) {
        this.map = map;
    }
}
