/*
 * Service contract; each method exercises a different call path.
 */
package com.prinetia.horn.testapp;

public interface GreetingService {

	String greet(String name);

	String ordered(String name);

	String answered(String name);

	String traced(String name);
}
