package editor.photo.com.imagefilter;

/**
 * Stand-in for the image filter library's factory base (no registry serves it): ServiceFactory
 * extends it and needs nothing from it.
 */
public class FilterFactoryBase {
}
