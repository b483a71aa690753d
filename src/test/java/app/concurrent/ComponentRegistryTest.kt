/*
 * Tests the registry through small holders made by of, whose factories count every build in built,
 * so each test can check when and how often instances are made. The cases cover dependencies
 * between components, set members and deferreds met by a later add. They also cover missing keys,
 * a refused second provider, shared versus per-get building, and RegistrarProvider.
 */
package app.concurrent

import com.google.firebase.components.ComponentRegistrar
import core.CoreInstance
import com.google.firebase.inject.Provider
import org.junit.Assert.*
import org.junit.Test
import platform.PlatformInfo

class ComponentRegistryTest {
    class Greeter(val name: String)
    class Plugin(val id: String)

    /**
     * JUnit makes a new instance of the class for each test method, so built starts at 0 in each
     * test.
     */
    private var built = 0
    private fun <T> of(type: Class<T>, set: Boolean = false, newEach: Boolean = false, make: (ComponentDependency) -> Any) =
        ComponentHolder(ComponentFactory<Any> { built++; make(it) }, set, newEach, type)
    private fun plugins(r: ComponentRegistry) = r.getSet(ComponentKey.of(Plugin::class.java)).map { it.id }.toSet()

    @Test
    fun registryResolvesDependenciesSetsAndDeferreds() {
        val registry = ComponentRegistry(
            of(String::class.java) { "world" },
            of(Greeter::class.java) { Greeter(it.get(String::class.java)) },
            of(Plugin::class.java, set = true) { Plugin("audio") },
        )
        var late: Any? = null
        // Int is asked for before anything provides it, so the listener runs only when the add on
        // the next line hands the provider over.
        registry.getDeferred(ComponentKey.of(Int::class.javaObjectType)).whenAvailable { late = it.get() }
        registry.add(of(Int::class.javaObjectType) { 7 })
        assertEquals("world", registry.get(Greeter::class.java).name)
        assertEquals(setOf("audio"), plugins(registry))
        assertEquals(7, late)
    }

    @Test
    fun missingKeysGiveNullOrEmptyAndASecondProviderIsRefused() {
        val registry = ComponentRegistry(of(String::class.java) { "a" })
        assertNull(registry.get(Greeter::class.java))
        assertTrue(registry.getSet(ComponentKey.of(Plugin::class.java)).isEmpty())
        // A deferred for a missing key is also a provider, and its get is null until something
        // provides the key.
        assertNull((registry.getDeferred(ComponentKey.of(Greeter::class.java)) as Provider<*>).get())
        // A second single provider for String is refused because the registry already holds one.
        assertThrows(IllegalArgumentException::class.java) { registry.add(of(String::class.java) { "b" }) }
    }

    @Test
    fun sharedComponentIsBuiltOnceAndNewEachGetBuildsPerGet() {
        val registry = ComponentRegistry(of(Greeter::class.java) { Greeter("x") }, of(Plugin::class.java, newEach = true) { Plugin("p") })
        assertEquals(0, built)
        assertSame(registry.get(Greeter::class.java), registry.get(Greeter::class.java))
        assertNotSame(registry.get(Plugin::class.java), registry.get(Plugin::class.java))
        // There are three builds: one for the shared Greeter, whose second get uses the cached
        // value, and two for the two Plugin gets.
        assertEquals(3, built)
    }

    @Test
    fun deferredTellsEveryListenerOnceAndCanBeProvidedOnlyOnce() {
        val registry = ComponentRegistry(of(String::class.java) { "here" })
        val heard = mutableListOf<Any>()
        registry.getDeferred(ComponentKey.of(String::class.java)).whenAvailable { heard += it.get() }
        val pending = registry.getDeferred(ComponentKey.of(Greeter::class.java))
        // Two listeners on a still-missing key are chained, and both hear the later add in the
        // order they were added; a listener added after the add runs at once.
        pending.whenAvailable { heard += 1 }
        pending.whenAvailable { heard += 2 }
        assertEquals(listOf<Any>("here"), heard)
        registry.add(of(Greeter::class.java) { Greeter("g") })
        pending.whenAvailable { heard += 3 }
        assertEquals(listOf<Any>("here", 1, 2, 3), heard)
        // A deferred that already got its provider throws IllegalStateException when it is handed
        // another.
        assertThrows(IllegalStateException::class.java) { TaskRunnable(pending, 0, Provider { Greeter("again") }).run() }
    }

    @Test
    fun setMembersAddedBeforeAndAfterTheFirstGet() {
        val registry = ComponentRegistry(of(Plugin::class.java, set = true) { Plugin("audio") })
        assertEquals(0, built)
        // The first get resolves the audio member, so built becomes 1. The set returned is a live
        // view, so the video member, added afterwards and resolved at once (built becomes 2),
        // shows up in it.
        val set = registry.getSet(ComponentKey.of(Plugin::class.java))
        registry.add(of(Plugin::class.java, set = true) { Plugin("video") })
        assertEquals(2, built)
        assertEquals(setOf("audio", "video"), set.map { it.id }.toSet())
    }

    @Test
    fun registrarProviderGivesTheRegistrarOrANewPlatformInfo() {
        val registrar = ComponentRegistrar { emptyList() }
        // Index 0 gives back the registrar itself; index 1 builds a new PlatformInfo holding the
        // core on every get.
        assertSame(registrar, RegistrarProvider(0, registrar).get())
        val core = CoreInstance("app")
        val platform = RegistrarProvider(1, core)
        assertSame(core, (platform.get() as PlatformInfo).core)
        assertNotSame(platform.get(), platform.get())
    }
}
