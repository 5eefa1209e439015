/*
 * An empty class with no fields or methods, so it adds no behavior.
 */
package com.syrotro.gcloud.msdk.lbs.reflection;

public class CellInfoTdscdmaReflection {
}
