/*
 * Declares no methods; the analyzer casts its callback to LivenessResultHandler to deliver
 * results.
 */
package com.evnefen.livenessdetectionsdk.livenessdetection;

public interface LivenessCallback{
}
