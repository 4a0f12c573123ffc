/*
 * Keeps an ordered list of decorators and applies each one to the connection in turn, so the chain
 * can stand wherever a single decorator is expected.
 */
package com.melriro.telematics.network.decorators;

import android.content.Context;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * A chain of decorators, applied in the order they were added.
 */
public class RequestDecorator implements RequestDecoratorProvider {
    private final List<RequestDecoratorProvider> decorators = new ArrayList<>();

    public void addDecorator(RequestDecoratorProvider decorator) {
        decorators.add(decorator);
    }

    @Override
    public void decorate(URLConnection connection, Context context) {
        // A later decorator that sets the same header replaces the earlier value.
        for (RequestDecoratorProvider decorator : decorators) {
            decorator.decorate(connection, context);
        }
    }
}
