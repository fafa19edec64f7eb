package unnamed;

/**
 * The view that SampleStoryActivity implements: the screen SampleStoryBiz drives
 * (ISampleStoryActivity).
 */
public interface ISampleStoryView extends ISampleStoryActivity {
}
