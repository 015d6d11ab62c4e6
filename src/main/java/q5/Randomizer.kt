package q5

typealias Randomizer = random.RandomPicker

// GrandpaWanderScene's seeded picker (WeightedRandom(2).next(7)); the weighted-pair chooser is random.WeightedRandom.
typealias WeightedRandom = random.RandomPicker
