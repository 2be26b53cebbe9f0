// Stand-in for the maker's ad manager: does nothing.
package advertising

class AdManager
