/*
 * Declares an empty interface with no methods, constants or type parameters.
 */
package ks.cm.antivirus.privatebrowsing.ViewModel;

public interface IViewAdapter {	
	
}
