package io.gartarex;

/**
 * Parses one JSON object text into a model; returns null when the text does not fit.
 */
interface JsonParser<T> {
    T parse(String json);
}
