/*
 * Declares a callback interface with no methods, so implementers take on no obligations.
 */
package ks.cm.antivirus.privatebrowsing.adblocker.task;

public interface ITaskCompleteCallback {
}
