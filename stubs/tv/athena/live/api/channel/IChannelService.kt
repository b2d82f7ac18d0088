// Stand-in for the live SDK's channel service: only the join result type is used.
package tv.athena.live.api.channel

interface IChannelService {
    class EnterChannelResult
}
