/*
 * Stand-in for FMOD's native engine library, libfmod.so. The engine is not rebuilt: the library
 * only has to load, since the Java side needs nothing from it.
 */
int fmod_stand_in_loaded = 1;
