package com.galvono;

/**
 * The placement an ad unit has loaded: its network and price.
 */
public class PlacementInfo {
    private final String network;
    private final double price;

    public PlacementInfo(String network, double price) {
        this.network = network;
        this.price = price;
    }

    public String getNetwork() {
        return network;
    }

    public double getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return network + ":" + price;
    }
}
