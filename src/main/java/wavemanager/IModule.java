/*
 * Marks a module that AppContext creates at start; a module registers its own devices, views and
 * listeners in its constructor.
 */
package wavemanager;

public interface IModule {
}
