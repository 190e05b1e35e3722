// Stands in for the React Native location module (its library is not served): the module the
// React side asks for positions; this app's React screens make no such request.
package v7;

public final class LocationModule {
}
