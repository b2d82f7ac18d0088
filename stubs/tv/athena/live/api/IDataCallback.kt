// Stand-in for the live SDK's asynchronous result callback.
package tv.athena.live.api

interface IDataCallback<T> {
    fun onDataLoaded(result: T)
    fun onDataNotAvailable(errorCode: Int, desc: String)
}
