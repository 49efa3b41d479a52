package com.braromex.weather.thoitiet.model;

/**
 * A place found by name or position; MainActivity reads the same items as PlaceSuggestion.
 */
public class Place extends PlaceSuggestion {
}
