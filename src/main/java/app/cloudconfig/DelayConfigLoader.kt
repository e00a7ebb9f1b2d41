/*
 * Parses the server's comma-separated delay setting into IntervalTimeParams and replaces params
 * with a new object on every call.
 */
package app.cloudconfig

class DelayConfigLoader(cloudConfigCtrl: CloudConfigCtrl) {

    var params = IntervalTimeParams()

    var lastCheckUpdateTime = 0L

    val logger = cloudConfigCtrl.logger

    fun parseParams(value: String) {
        val q = IntervalTimeParams()
        val delays = try {
            val paramList = value.split(",")
            // Falls back to all zeros on anything but exactly six fields, on a non-number, or when
            // the lower random bound exceeds the upper one, since random on an empty range throws.
            if (paramList.size != 6) {
                logger.log("Delay", "服务端设置未配置离散参数或格式不正确", null)
                DEFAULT_DELAYS
            } else {
                // every value after the switch is given in minutes and kept in milliseconds
                listOf(
                    paramList[0].toLong(),
                    ((paramList[1].toLong() * 60) * 1000..(paramList[2].toLong() * 60) * 1000).random(),
                    (paramList[3].toLong() * 60) * 1000,
                    (paramList[4].toLong() * 60) * 1000,
                    (paramList[5].toLong() * 60) * 1000
                )
            }
        } catch (e: Exception) {
            logger.log("Delay", "服务端设置未配置离散参数或格式不正确", null)
            DEFAULT_DELAYS
        }
        // For "1,5,10,30,2,3" this gives switch 1, a random interval from 300000 to 600000 ms,
        // maxInterval 1800000, discreteTime1 120000 and discreteTime2 180000.
        q.decentralizedSwitch = delays[0]
        q.intervalRandom = delays[1]
        q.maxInterval = delays[2]
        q.discreteTime1 = delays[3]
        q.discreteTime2 = delays[4]
        params = q
    }

    companion object{
        val DEFAULT_DELAYS = listOf(0L, 0L, 0L, 0L, 0L, 0L)
    }
}
