/*
 * Makes a new ConfigStreamTask for its owner on each call; SignedConfigLoader uses it as its lazy
 * task initializer.
 */
package app.cache

class ConfigStreamTaskFactory(val owner: SignedConfigLoader): () -> ConfigStreamTask{

    override fun invoke(): ConfigStreamTask {
        return ConfigStreamTask(owner)
    }

}
