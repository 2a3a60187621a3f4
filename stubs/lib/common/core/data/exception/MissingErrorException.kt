// Stand-in for the maker's common library (lib.common.core), which is not served.
package lib.common.core.data.exception

class MissingErrorException : Exception("The failure carried no error")
